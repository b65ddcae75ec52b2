/*
 * Backs the tenant login-page configuration form: it loads saved settings and uploaded archives
 * into the form, checks each new zip upload, and on save publishes everything either to the MC
 * configuration store or, when per-account login config is enabled, to the login-config service.
 * Upload events check each zip and park its file list, a change flag and a validate flag in the
 * page cache. save2MC later reads those entries, moves temp files to the file service, syncs them
 * as web-client files, packs the login images into a new zip, writes the settings map and finally
 * clears the login caches for the tenant and all its accounts. Link settings travel through a
 * modal form and the page cache, and removing a file clears its MC data at once rather than at
 * save.
 */
package kd.bos.portal.plugin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.instance.Instance;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.CacheLoginData;
import kd.bos.login.utils.SystemPropertyUtils;
import kd.bos.mc.webclient.WebClientFiles;
import kd.bos.metadata.form.control.HyperlinkAp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.ParameterOrgUtils;
import kd.bos.portal.model.BasLoginConfigParam;
import kd.bos.portal.model.UserSourceTypeEnum;
import kd.bos.portal.service.IBasLoginConfigService;
import kd.bos.portal.service.impl.BasLoginConfigServiceImpl;
import kd.bos.portal.util.LoginConfigUtils;
import kd.bos.portal.util.LoginMCServiceUtil;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.FileNameUtils;
import kd.bos.util.StringUtils;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.FilenameUtils;

/**
 * The plugin listens for uploads on three attachment panels, and afterUpload and afterRemove tell
 * them apart by control key. All per-form state between events lives in the page cache; the only
 * fields are constants, the logger and the shared iconfont cache.
 */
@SuppressWarnings("unchecked")
public class TenantLoginConfigPlugin extends AbstractFormPlugin implements UploadListener {

	private static final String _MC_ICONFONT_DATA = "_mcIconfontData_";
	/**
	 * Common prefix of FILE_KEY, CONFIG_KEY and every key built by getUniqueId, so the web-client
	 * keys and the cache keys cleared in clearLoginPageCache line up.
	 */
	private static final String _TENANT_LOGIN_CONFIG = "_tenant_login_config_";
	private static final String IMAGE_MCDATA = "image_mcdata";
	private static final String MC = "mc";
	/**
	 * Page cache flag: "0" when the settings came from the account's own login config, "1" when
	 * they fell back to the common MC data; saveImage2MC treats "1" as a reason to rebuild the
	 * image package.
	 */
	private static final String IS_COMMON = "is_common";

	/**
	 * Fallback for the default login source type whenever the stored value is empty or is not
	 * among the combo options built for this form.
	 */
	public static final String DEFAULT_SOURCE_TYPE_COSMIC = "2";
	public static final String ADVLABEL = "advlabel";
	public static final String ADVCLOSE = "advclose";
	public static final String ADVOPEN = "advopen";
	/**
	 * Key of the link list in the custom parameters passed to and returned from the link-setting
	 * form; the stored settings map uses LINK_DATA ("linkdata") instead.
	 */
	public static final String LINK_DATA1 = "linkData";
	private static final String URL = "url";
	private static final String FILE_SERVER_URL = "fileServerUrl";
	/**
	 * Suffix added to a panel's page cache key to mark its files as changed since the last save;
	 * saveAttachmentData does nothing for a panel whose flag is missing.
	 */
	private static final String FILECHANGE = "filechange";

	private static Log logger = LogFactory.getLog(TenantLoginConfigPlugin.class);

	/**
	 * MC key holding the custom-file list; CONFIG_KEY below holds the serialized settings map, and
	 * both also appear with a tenant or account id appended as login cache keys.
	 */
	private static final String FILE_KEY = _TENANT_LOGIN_CONFIG + "files_";
	private static final String CONFIG_KEY = _TENANT_LOGIN_CONFIG + "values_";

	private static final String TAB_WORD = "tabword";

	private static final String BG_IMG = "bgimg";

	private static final String LOGO_IMG = "logoimg";

	private static final String TAB_IMG = "tabimg";

	private static final String LEFT_TOP_LOGO_IMG = "lefttoplogoimg";

	private static final String ACCOUNT_TYPE_DESC = "accounttypedesc";

	private static final String WELCOME_MSG = "welcomemsg";

	private static final String ACCOUNT_PLACEHOLDER = "accountplaceholder";

	private static final String RESET_PD = "resetpwd";

	private static final String HIDDEN_RESET_PD = "hiddenresetpwd";

	private static final String LINK_DATA = "linkdata";

	private static final String ATTACH_FILES = "attachfiles";

	private static final String GLOBAL_PATH = "globalfiles";

	private static final String FILE_PANEL_KEY = "filepanel";
	private static final String USER_NAME_PSW = "usernamepsw";
	private static final String LOGIN_SOURCE_TYPE_VALUE = "defaultusersourcetype";
	private static final String SHOWVIEWPWDBTN = "showviewpwdbtn";

	/**
	 * Model fields that saveConfigData writes into the settings map. RESET_PD is not among them,
	 * and the link list is added separately from the page cache.
	 */
	private static final String[] wordTypeArray = new String[] { TAB_WORD, BG_IMG, LOGO_IMG, TAB_IMG, LEFT_TOP_LOGO_IMG,
			ACCOUNT_TYPE_DESC, WELCOME_MSG, ACCOUNT_PLACEHOLDER, HIDDEN_RESET_PD, USER_NAME_PSW,
			LOGIN_SOURCE_TYPE_VALUE, SHOWVIEWPWDBTN };

	/**
	 * Page cache entry holding "true" or "false" from the latest custom-file upload check; when
	 * absent, validAttachment lets the save go on.
	 */
	private static final String VALIDATE = "validate";

	private static final String VALIEDATA_TIPS = VALIDATE + "_tips";

	private static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";

	/** 高级设置panel标识 **/
	private static final String ADV_SETTING_PANEL_KEY = "advsetting";

	/**
	 * Open or closed state of the advanced-settings panel, kept as the text "true" or "false" and
	 * flipped on each click of the toggle controls.
	 */
	private static final String ADV_SETTING_PANEL_STATUS = "__advsetting_status__";

	/**
	 * Page cache entry holding the link list as JSON, filled from stored settings or from the link
	 * form and read back by saveConfigData.
	 */
	private static final String LINK_KEY = "_tenantlogin_linksetting_";

	private static final String LINK_ZOON_KEY = "linkzoon";

	/**
	 * Removed without suffix from this plugin's own local cache, and with a tenant or account id
	 * appended from the LoginConfigUtils cache, after a save.
	 */
	private static final String URL_CACHE_KEY = "_custom_logo_url_";

	private static final String ICONFONT_KEY = "_tenant_iconfont_config_files_";

	private static final String ICONFONT_FILES = "iconfontfiles";

	private static final String ICONFONT_PANEL_KEY = "iconfontpanel";

	private static final String ICONFONT_VALIDATE = "iconfont_validate";

	private static final String ICONFONT_VALIEDATA_TIPS = "iconfont_validate_tips";

	private static final String LOGINPAGE_FILE_KEY = "_tenant_loginpage_config_files_";

	private static final String LOGINPAGE_ATTACH_FILES = "loginpageattachfiles";

	private static final String LOGINPAGE_FILE_PANEL_KEY = "loginpagefilepanel";

	private static final String LOGINPAGE_VALIDATE = "loginpage_validate";

	private static final String LOGINPAGE_VALIEDATA_TIPS = "loginpage_validate_tips";

	private static final String LOGINPAGE_PATH = "logincustomjs";

	/*** 打包上传的登录页图片字段 ***/
	private static final String[] imageArray = new String[] { BG_IMG, LOGO_IMG, TAB_IMG };

	/**
	 * Set to "true" by propertyChanged when one of the packed image fields changes, which tells
	 * saveImage2MC to rebuild the image zip.
	 */
	private static final String IMAGE_FLAG = "image_flag";

	/**
	 * Destination folder given to the web-client sync for the image zip.
	 */
	private static final String IMAGE_PATH = "loginImage";

	private static final String IMAGE_FILE_KEY = "imagefile";

	/**
	 * Multi-language fields are stored as the entry-set text of their locale map and parsed back
	 * in afterCreateNewData.
	 */
	private static final List<String> MULTI_LANG_FIELD = Arrays.asList(ACCOUNT_TYPE_DESC, ACCOUNT_PLACEHOLDER,
			TAB_WORD , WELCOME_MSG);

	/**
	 * Values of these fields have any version query removed and are turned into file-service real
	 * paths before they are stored.
	 */
	private static final List<String> IMAGE_FIELD = Arrays.asList(BG_IMG, LOGO_IMG, TAB_IMG, LEFT_TOP_LOGO_IMG);

	/**
	 * Distributed cache shared across instances; this plugin only removes the tenant's iconfont
	 * entry from it after a save.
	 */
	private static DistributeSessionlessCache iconfontcache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("ICONFONT", new DistributeCacheHAPolicy(true, true));

	/**
	 * 获取文件服务器地址
	 */
	private String getFileServer() {
		// Read from the attachmentServer.url system property; exactly one trailing slash is
		// removed, so a value ending in "/fs/" yields "/fs" and callers can append a path that
		// starts with a slash.
		String fileServer = System.getProperty("attachmentServer.url");
		logger.info("TenantLoginConfigPlugin--getFileServer" + fileServer);
		if (fileServer.endsWith("/")) {
			fileServer = fileServer.substring(0, fileServer.lastIndexOf('/')); // 去掉结尾的斜杠
		}
		return fileServer;
	}

	private boolean isAttachmentSecondDev(String tenantId) {
		// Boolean.parseBoolean turns a missing or non-"true" tenant property into false, which
		// makes getListFile use absolute file-server URLs instead of relative download paths.
		return Boolean.parseBoolean(attachmentSecondDev(tenantId));
	}

	private String attachmentSecondDev(String tenantId) {
		return SystemPropertyUtils.getProptyByTenant("attachment.second.dev", tenantId);
	}

	private String getDescription() {
		// Label text shown while the advanced-settings panel is open; the closed-state text is
		// loaded inline in click.
		return ResManager.loadKDString("隐藏高级设置", "TenantLoginConfigPlugin_0", BOS_PORTAL_PLUGIN);
	}

	private String getZipNullMsg() {
		return ResManager.loadKDString("上传了一个空的压缩包。", "TenantLoginConfigPlugin_1", BOS_PORTAL_PLUGIN);
	}

	private String getEntryFileNotExistMsg() {
		return ResManager.loadKDString("上传的压缩包根目录没有index.js或index_m.js入口文件，请处理。", "TenantLoginConfigPlugin_2",
				BOS_PORTAL_PLUGIN);
	}

	private String getIllegalFileSuffixMsg() {
		return ResManager.loadKDString("上传的压缩包包含了非法文件类型(%1$s)，请处理。", "TenantLoginConfigPlugin_3", BOS_PORTAL_PLUGIN);
	}

	private String getLoginpageFileNotExistMsg() {
		return ResManager.loadKDString("上传的压缩包根目录没有login_index.js或login_index_m.js入口文件，请处理。", "TenantLoginConfigPlugin_4",
				BOS_PORTAL_PLUGIN);
	}

	/* 字体压缩包允许的文件后缀 */
	private static final Set<String> ICONFONT_FILE_WHITE_LIST = Stream
			.of(".css", ".html", ".eot", ".js", ".json", ".svg", ".ttf", ".woff", ".woff2")
			.collect(Collectors.toCollection(HashSet::new));

	/* 自定义文件压缩包允许的文件后缀 */
	private static final Set<String> FILE_WHITE_LIST = Stream
			.of(".js", ".css", ".html", ".tpl", ".png", ".jpg", ".jpeg", ".svg", ".gif", ".ico")
			.collect(Collectors.toCollection(HashSet::new));

	@Override
	public void registerListener(EventObject e) {
		// The same click handler serves saving, the three advanced-settings toggles and the two
		// link-setting controls; the three attachment panels all report uploads back to this
		// plugin.
		this.addClickListeners(new String[] { "save", "cancel", "get_common_config", ADVLABEL, ADVCLOSE, ADVOPEN,
				LINK_ZOON_KEY, "linksettinglabel" });

		AttachmentPanel filePanel = (AttachmentPanel) this.getControl(FILE_PANEL_KEY);
		filePanel.addUploadListener(this);
		
		AttachmentPanel filePanel1 = (AttachmentPanel) this.getControl(ICONFONT_PANEL_KEY);
		filePanel1.addUploadListener(this);
		
		AttachmentPanel loginpagefilePanel = (AttachmentPanel) this.getControl(LOGINPAGE_FILE_PANEL_KEY);
		loginpagefilePanel.addUploadListener(this);
	}

	// 页面加载后获取自定义文件存储数据
	@Override
	public void afterBindData(EventObject event) {
		// A single try covers all three panels, so an exception while binding the first panel
		// skips the other two and is only logged.
		try {
			// 路径自定义，无法绑定实体，mc拿到数据需要单独处理
			bindFile2Panel(ATTACH_FILES, FILE_KEY, FILE_PANEL_KEY);

			// 字体面板数据加载
			bindFile2Panel(ICONFONT_FILES, ICONFONT_KEY, ICONFONT_PANEL_KEY);
			
			// 登录页面板数据加载
			bindFile2Panel(LOGINPAGE_ATTACH_FILES, LOGINPAGE_FILE_KEY, LOGINPAGE_FILE_PANEL_KEY);
		} catch (Exception e) {
			logger.error("获取自定义文件数据异常", e);
		}
	}

	private void bindFile2Panel(String fileInfoPageCacheKey, String mcKey, String panelKey) throws Exception {
		// The page cache is read first, then MC. The literal text "null" counts as empty because
		// removeMcData and saveAttachmentData store exactly that when a panel is cleared.
		String iconfontFileStrs = getPageCache().get(fileInfoPageCacheKey);
		if (StringUtils.isEmpty(iconfontFileStrs) || "null".equals(iconfontFileStrs)) {
			iconfontFileStrs = LoginMCServiceUtil.getMcData(mcKey);
		}

		if (StringUtils.isNotEmpty(iconfontFileStrs) && !"null".equals(iconfontFileStrs)) {
			List<Map<String, Object>> files = (List<Map<String, Object>>) SerializationUtils
					.fromJsonString(iconfontFileStrs, List.class);
			// Only the bound copy gets full URLs; the page cache keeps the raw stored JSON, so a
			// later save still works on the stored relative URLs.
			files = getAttachmentFullUrl(files);
			if (!CollectionUtils.isEmpty(files)) {
				AttachmentPanel filePanel = (AttachmentPanel) this.getControl(panelKey);
				filePanel.bindData(files);
				// 缓存到pagecache
				this.getPageCache().put(fileInfoPageCacheKey, iconfontFileStrs);
			}
		}
	}

	/**
	 * 把附件地址转换为全路径URL
	 */
	private List<Map<String, Object>> getAttachmentFullUrl(List<Map<String, Object>> data) {
		// A URL containing this marker keeps only the part after it, e.g.
		// "x/attachment/download.do?path=/a/b.js" becomes "a/b.js", which UrlService then expands
		// to a full attachment URL.
		String path = "/attachment/download.do?path=/";
		if (data != null && data.size() > 0) {
			data.forEach(map -> {
				String url = (String) map.get(URL);
				if (url.contains(path)) {
					url = url.substring(url.indexOf(path)).replace(path, "");
				}
				map.put(URL, UrlService.getAttachmentFullUrl(url));
			});
		}
		return data;
	}

	// 页面加载后获取登录配置
	@Override
	public void afterCreateNewData(EventObject event) {
		try {
			// Combo options are built first so that a stored default login source type can be
			// checked against them below.
			List selectList = defaultUserSourceTypeSelect();

			// 启用登录配置时先取账号自身的配置，取不到再取MC中的公共配置
			String configData = null;
			// When enabled, the account's own config is read and IS_COMMON is set to "0". If that
			// value is empty, the MC copy is used instead and IS_COMMON is overwritten with "1".
			boolean isEnableLoginConfig = LoginConfigUtils.isEnableLoginConfig();
			if (isEnableLoginConfig) {
				IBasLoginConfigService basLoginConfigService = new BasLoginConfigServiceImpl();
				BasLoginConfigParam basLoginConfigParam = wrapperData(CONFIG_KEY, null);
				BasLoginConfigParam loginConfigParam = basLoginConfigService.get(basLoginConfigParam);
				configData = loginConfigParam.getValue();
				getPageCache().put(IS_COMMON, "0");
			}

			if (StringUtils.isEmpty(configData)) {
				configData = LoginMCServiceUtil.getMcData(CONFIG_KEY);
				getPageCache().put(IS_COMMON, "1");
			}

			if (StringUtils.isNotEmpty(configData)) {
				Map<String, String> dataMap = (Map<String, String>) SerializationUtils.fromJsonString(configData,
						Map.class);
				dataMap.forEach((k, v) -> {
					// The link list is not a model field; it is kept in the page cache for the
					// link form and for saveConfigData.
					if (LINK_DATA.equals(k)) {
						getPageCache().put(LINK_KEY, v);
						return;
					}

					if (MULTI_LANG_FIELD.contains(k)) {
						// Parses the entry-set text written by saveConfigData back into a locale
						// map. For example "[zh_CN=Log in, en_US=Sign in]" loses its brackets and
						// yields the two entries; a value without brackets is set as plain text.
						if(v.contains("[") && v.contains("]")) {
							String multiValue = v.substring(1, v.length() - 1);
							// Splits only at ", " followed by a locale-like key and "=", so commas
							// inside a value survive: "zh_CN=a, b, en_US=c" gives "zh_CN=a, b" and
							// "en_US=c". Splitting at "=" with limit 2 keeps any later "=" in the
							// value, and a part without "=" maps its key to "".
							String[] multivalueArr = multiValue.split(", (?=[A-Za-z]+(?:_[A-Za-z]+)*=)");
							Map<String, String> map = new HashMap<String, String>();
							for (String value : multivalueArr) {
								String[] valueArr = value.split("=", 2);
								if (valueArr.length == 2) {
									map.put(StringUtils.trim(valueArr[0]), valueArr[1]);
								}else {
									map.put(StringUtils.trim(valueArr[0]), "");
								}
							}
							this.getModel().setValue(k, map);
						}else {
							this.getModel().setValue(k, v);
						}
						return;
					}
					// An empty stored value, or one not offered by the combo built for this form,
					// is replaced by DEFAULT_SOURCE_TYPE_COSMIC before being set on the model.
					if(k.equals(LOGIN_SOURCE_TYPE_VALUE)) {
						logger.info("getCaptionMethod:afterCreateNewData"+LOGIN_SOURCE_TYPE_VALUE + v+".");
						if(Objects.isNull(v) || StringUtils.isEmpty(v) ) {
							v = DEFAULT_SOURCE_TYPE_COSMIC;
						}else {
							if(!isContainSelect(selectList,v)) {
								v = DEFAULT_SOURCE_TYPE_COSMIC;
							}
						}
					}else if (HIDDEN_RESET_PD.equals(k)) {
						// The reset-password control stays visible unless the stored flag is
						// "true"; propertyChanged applies the same rule when the user edits the
						// field.
						boolean newValue = Boolean.parseBoolean(v);
						this.getView().setVisible(!newValue, new String[] { RESET_PD });
					}else if (SHOWVIEWPWDBTN.equals(k)) {
						boolean newValue = Boolean.parseBoolean(v);
						this.getView().setVisible(newValue, new String[] { "showviewpwdicon" });
					}					
					// Every key other than the link list and the multi-language fields reaches the
					// model here, including the visibility flags handled just above.
					this.getModel().setValue(k, v);
				});
			}
		} catch (Exception e) {
			logger.error("获取登录配置异常", e);
		}
		// All three setAdvopen calls run without short-circuiting because each one also reloads
		// its panel's file list into the page cache.
		boolean isAdvopen = false;
		// 如果自定义文件TAB已经绑定了数据，则默认展开高级设置
		if (setAdvopen(ATTACH_FILES, FILE_KEY)) {
			isAdvopen = true;
		}
		if (setAdvopen(ICONFONT_FILES, ICONFONT_KEY)) {
			isAdvopen = true;
		}
		if (setAdvopen(LOGINPAGE_ATTACH_FILES, LOGINPAGE_FILE_KEY)) {
			isAdvopen = true;
		}
		/* 没有自定义文件时隐藏高级设置 */
		if (!isAdvopen) {
			// With no stored files for any panel, both the open indicator and the advanced panel
			// are hidden and the status is recorded as closed.
			this.getView().setVisible(Boolean.FALSE, new String[] { ADVOPEN, ADV_SETTING_PANEL_KEY });
			getPageCache().put(ADV_SETTING_PANEL_STATUS, "false");
		}
	}

	private BasLoginConfigParam wrapperData(String key, String value) {
		// Builds a request for the login-config service with the locale fixed to "zh_CN" and the
		// sync-to-common flag "0". A null or empty value is left unset, which read calls rely on.
		BasLoginConfigParam basLoginConfigParam = new BasLoginConfigParam();
		basLoginConfigParam.setIsSynCommon("0");
		basLoginConfigParam.setLocaleid("zh_CN");
		basLoginConfigParam.setKey(key);
		if (StringUtils.isNotEmpty(value)) {
			basLoginConfigParam.setValue(value);
		}
		return basLoginConfigParam;
	}

	private boolean setAdvopen(String fileInfoPageCacheKey, String mcKey) {
		String attachFileStrs = "";
		try {
			// 如果自定义文件TAB已经绑定了数据，则默认展开高级设置
			getPageCache().remove(fileInfoPageCacheKey);
			attachFileStrs = LoginMCServiceUtil.getMcData(mcKey);
		} catch (Exception e) {
			logger.error("获取自定义文件数据异常:" + mcKey, e);
		}

		if (StringUtils.isNotEmpty(attachFileStrs) && !"null".equals(attachFileStrs)) {
			getPageCache().put(fileInfoPageCacheKey, attachFileStrs);
			// When stored files exist, the panel state is set to open and the toggle label and
			// icons are switched to match it.
			getPageCache().put(ADV_SETTING_PANEL_STATUS, "true");
			Label advSettingSwitch = (Label) getControl(ADVLABEL);
			advSettingSwitch.setText(getDescription());
			this.getView().setVisible(Boolean.FALSE, new String[] { ADVCLOSE });
			this.getView().setVisible(Boolean.TRUE, new String[] { ADVOPEN });
			return true;
		}
		return false;
	}
	/**
	 * 初始化默认登录来源方式下拉框：启用登录配置时只取当前账号，否则取租户下全部账号；没有可选项时默认值为苍穹账号
	 */
	private List defaultUserSourceTypeSelect() {
		// With login config enabled, only the current account feeds the options; otherwise every
		// account of the tenant does. A null account list returns null and leaves the combo
		// untouched.
		String tenantAlias = RequestContext.get().getTenantCode();
		List<Account> centerList = new ArrayList<Account>(8);
		if (LoginConfigUtils.isEnableLoginConfig()) {
			Account account = AccountUtils.getAccountById(RequestContext.get().getAccountId());
			centerList.add(account);
		} else {
			centerList = AccountUtils.getAllAccounts(tenantAlias);
		}
		if (centerList == null) {
			return null;
		}
		ComboEdit comboEdit = this.getControl(LOGIN_SOURCE_TYPE_VALUE);
		List<ComboItem> list = getCaptionMethod(centerList);
		comboEdit.setComboItems(list);
		// With no options at all, the default login source type is set to
		// DEFAULT_SOURCE_TYPE_COSMIC.
		if(list.isEmpty()) {
			this.getModel().setValue(LOGIN_SOURCE_TYPE_VALUE, DEFAULT_SOURCE_TYPE_COSMIC);
		}
		return list;
	}

	/*
	 * 根据账号的登录来源方式生成下拉项，按值排序去重
	 *@param centerList
	 */
	private List<ComboItem> getCaptionMethod(List<Account> centerList) {
		// Each account reports its source types as bracketed text, e.g. "[1,2]", which becomes one
		// item per number with a caption from UserSourceTypeEnum. Text without both brackets adds
		// nothing, and each part must parse as an int.
		List<ComboItem> list = new ArrayList<>(centerList.size());
		for (Account center : centerList) {
			String userSourceTypeOutput = center.getUserSourceTypeOutput();
			logger.info("getCaptionMethod:" + userSourceTypeOutput + ".");
			if(userSourceTypeOutput.contains("[") && userSourceTypeOutput.contains("]")) {
				String userSourceTypeStr = userSourceTypeOutput.substring(1, userSourceTypeOutput.length()-1);
				String[] userSourceTypeArr = userSourceTypeStr.split(",");
				for(String value : userSourceTypeArr) {
					int type = Integer.parseInt(value);
					String loginSourceTypeValue = UserSourceTypeEnum.getLoginSourceTypeValue(type);
					ComboItem item = new ComboItem();
					item.setCaption(new LocaleString(loginSourceTypeValue));
					item.setValue(value);
					list.add(item);
				}
			}
		}
		// Loads the app parameters for the given app at the root parameter org; when
		// "open_sms_login" is true, an SMS item is appended to the list.
		AppParam appParam = new AppParam("83bfebc8000037ac", "15",
				ParameterOrgUtils.getParamRootOrgId(), 0L);
		Map<String, Object> parameters = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
		if (parameters != null && parameters.containsKey("open_sms_login") && 
				Boolean.parseBoolean(String.valueOf(parameters.get("open_sms_login")))) {
			int type = UserSourceTypeEnum.SMS.getType();
			ComboItem item = new ComboItem();
			item.setCaption(new LocaleString(UserSourceTypeEnum.getLoginSourceTypeValue(type)));
			item.setValue(String.valueOf(type));
			list.add(item);
		}
		// The TreeSet drops items whose values are equal, so a type shared by many accounts
		// appears once. It orders values as strings, so "10" sorts before "2".
		Set<ComboItem> personSet = new TreeSet<>((o1,o2)->{
			return o1.getValue().compareTo(o2.getValue());
		});
		personSet.addAll(list);
		return new ArrayList<>(personSet);
	}

	private boolean isContainSelect(List<ComboItem> listSelect , String defaultSourceType) {
		// Linear search by item value; the caller passes the list built by
		// defaultUserSourceTypeSelect.
		Iterator<ComboItem> iter = listSelect.iterator();
		while (iter.hasNext()) {
			ComboItem item = iter.next();
			if(defaultSourceType.equals(item.getValue())) {
				return true;
			}
		}
		return false;
	}
	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if ("save".equals(key)) {
			// Permission is checked before anything is saved. An audit log entry is written
			// whether save2MC succeeds or fails, with its description naming the outcome.
			if(!checkSavePermission()) {
				getView().showErrorNotification(ResManager.loadKDString("无“登录页配置”的“保存”权限，请联系管理员。", "TenantLoginConfigPlugin_17",
						BOS_PORTAL_PLUGIN));
				return ;
			}
			boolean result = save2MC();
			String opDesc = result ? ResManager.loadKDString("保存成功。", "TenantLoginConfigPlugin_11", BOS_PORTAL_PLUGIN):
				ResManager.loadKDString("保存失败。", "TenantLoginConfigPlugin_10", BOS_PORTAL_PLUGIN);
			writeLog("18XSXYEL8//U", "sys_login_config", ResManager.loadKDString("修改保存", "TenantLoginConfigPlugin_15", BOS_PORTAL_PLUGIN),
					String.format(ResManager.loadKDString("修改登录页配置%s", "TenantLoginConfigPlugin_16", BOS_PORTAL_PLUGIN),opDesc));
		} else if (ADVLABEL.equals(key) || ADVOPEN.equals(key) || ADVCLOSE.equals(key)) {
			// 控制高级设置面板展开、折叠
			Label advSettingSwitch = (Label) getControl(ADVLABEL);
			// A missing status parses as false, so the first click on a form that never set it
			// opens the panel.
			String advPanelStatus = getPageCache().get(ADV_SETTING_PANEL_STATUS);
			if (Boolean.parseBoolean(advPanelStatus)) {
				hideAdvSettingPanel();
				getPageCache().put(ADV_SETTING_PANEL_STATUS, "false");
				advSettingSwitch.setText(ResManager.loadKDString("高级设置", "TenantLoginConfigPlugin_5", BOS_PORTAL_PLUGIN));
				this.getView().setVisible(Boolean.TRUE, new String[] { ADVCLOSE });
				this.getView().setVisible(Boolean.FALSE, new String[] { ADVOPEN });
			} else {
				showAdvSettingPanel();
				getPageCache().put(ADV_SETTING_PANEL_STATUS, "true");
				advSettingSwitch.setText(getDescription());
				this.getView().setVisible(Boolean.FALSE, new String[] { ADVCLOSE });
				this.getView().setVisible(Boolean.TRUE, new String[] { ADVOPEN });
			}
		} else if (LINK_ZOON_KEY.equals(key) || "linksettinglabel".equals(key)) {
			// 显示链接设置表单
			showSettingForm();
		}
	}

	/**
	 * 保存登录页配置时，如果无权限，需要给出提示，无权限不能保存。
	 * @return true有权限
	 */
	private boolean checkSavePermission() {
		// 当前用户ID
		Long userId = RequestContext.get().getCurrUserId();
		// 应用id
		String appId = getView().getFormShowParameter().getAppId();
		// 表单FormId
		String formId = getView().getFormShowParameter().getFormId();
		// Checks the current user against the app and form this view was opened with, for the
		// permission item in the last argument.
		return PermissionServiceHelper.checkPermission(userId, appId, formId, "0=KX5+QVF5+R");
    }

	private void showSettingForm() {
		// Opens the link-setting form modally; its result comes back through closedCallBack under
		// the action id "linksetting".
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("sys_linksetting");
		OpenStyle openStyle = new OpenStyle();
		openStyle.setShowType(ShowType.Modal);
		parameter.setOpenStyle(openStyle);
		CloseCallBack closeCallBack = new CloseCallBack(this, "linksetting");
		parameter.setCloseCallBack(closeCallBack);
		try {
			// The page cache copy wins; otherwise the link list is taken from the stored settings
			// map. A failure is logged and the form still opens, just without links.
			String linkDataStr = getPageCache().get(LINK_KEY);
			if (StringUtils.isEmpty(linkDataStr)) {
				IBasLoginConfigService basLoginConfigService = new BasLoginConfigServiceImpl();
				String configData = LoginConfigUtils.getLoginConfigValue(basLoginConfigService, CONFIG_KEY);
				if (StringUtils.isNotEmpty(configData)) {
					Map<String, String> dataMap = (Map<String, String>) SerializationUtils.fromJsonString(configData,
							Map.class);
					linkDataStr = dataMap.get(LINK_DATA);
				}
			}

			if (StringUtils.isNotEmpty(linkDataStr)) {
				List<Map<String, Object>> collection = (List<Map<String, Object>>) SerializationUtils
						.fromJsonString(linkDataStr, List.class);
				parameter.setCustomParam(LINK_DATA1, collection);
			}
		} catch (Exception e) {
			logger.error("获取链接数据异常", e);
		}
		getView().showForm(parameter);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		String actionId = evt.getActionId();
		// Only a non-null link collection replaces the page cache copy, so closing the form
		// without a result keeps the previous links until the next save.
		if ("linksetting".equals(actionId)) {
			Map<String, Object> returnData = (Map<String, Object>) evt.getReturnData();
			if (returnData != null) {
				Map<String, Object> data = (Map<String, Object>) returnData.get("value");
				DynamicObjectCollection collection = (DynamicObjectCollection) data.get(LINK_DATA1);
				if (collection != null) {
					getPageCache().put(LINK_KEY, SerializationUtils.toJsonString(collection));
				}
			}
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propertyName = e.getProperty().getName();
		if (HIDDEN_RESET_PD.equals(propertyName)) {
			// The first change in the change set carries the new Boolean value that drives the
			// visibility of the related control.
			boolean newValue = (Boolean) e.getChangeSet()[0].getNewValue();
			this.getView().setVisible(!newValue, new String[] { RESET_PD });
		}
		if (SHOWVIEWPWDBTN.equals(propertyName)) {
			boolean newValue = (Boolean) e.getChangeSet()[0].getNewValue();
			this.getView().setVisible(newValue, new String[] { "showviewpwdicon" });
		}
		// Only the three packed image fields set the flag; a change to the top-left logo field
		// does not trigger a new image zip.
		if (Arrays.asList(imageArray).contains(propertyName)) {
			getPageCache().put(IMAGE_FLAG, "true");
		}
	}

	private void createHyperLink(String key, String name, String url) {
		// Builds the runtime metadata of one hyperlink, using the key as both key and id, and
		// appends it to the link zone container.
		Container linkZoon = (Container) this.getControl(LINK_ZOON_KEY);
		HyperlinkAp hyper = new HyperlinkAp();
		hyper.setKey(key);
		hyper.setId(key);
		hyper.setName(new LocaleString(name));
		hyper.setLinkUrl(url);
		Map<String, Object> runtimeMeta = hyper.createControl();
		List<Map<String, Object>> items = new ArrayList<>();
		items.add(runtimeMeta);
		linkZoon.addControls(items);
	}

	@SuppressWarnings("AlibabaSwitchStatement")
	@Override
	public void afterUpload(UploadEvent evt) {
		String key = ((Control) evt.getSource()).getKey();
		Object[] data = evt.getUrls();
		// An upload with no URLs is ignored. Each panel first records its validate flag, and only
		// a passing archive stores its file list and change flag for the next save.
		if (data != null && data.length > 0) {
			String flag = "true";
			List<Object> newFileInfos = new ArrayList<>(Arrays.asList(data));

			switch (key) {
			case FILE_PANEL_KEY:
				// The flag is stored even when the check fails, so validAttachment can later block
				// the save and show the tip recorded by the check.
				boolean validate = check(newFileInfos);
				getPageCache().put(VALIDATE, Boolean.toString(validate));
				if (validate) {
					getPageCache().put(ATTACH_FILES, SerializationUtils.toJsonString(newFileInfos));
					getPageCache().put(ATTACH_FILES + FILECHANGE, flag);
				}
				break;
			case ICONFONT_PANEL_KEY:
				validate = checkAndSetDirIconfont(newFileInfos);
				getPageCache().put(ICONFONT_VALIDATE, Boolean.toString(validate));
				if (validate) {
					getPageCache().put(ICONFONT_FILES, SerializationUtils.toJsonString(newFileInfos));
					getPageCache().put(ICONFONT_FILES + FILECHANGE, flag);
				}
				break;
			case LOGINPAGE_FILE_PANEL_KEY:
				validate = checkLoginIndexFile(newFileInfos);
				getPageCache().put(LOGINPAGE_VALIDATE, Boolean.toString(validate));
				if (validate) {
					getPageCache().put(LOGINPAGE_ATTACH_FILES, SerializationUtils.toJsonString(newFileInfos));
					getPageCache().put(LOGINPAGE_ATTACH_FILES + FILECHANGE, flag);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 校验压缩包内文件后缀，以及是否包含 index.js、index_m.js 文件
	 */
	private boolean check(List<Object> newFileInfos) {
		// Each uploaded archive must download and be non-empty, contain only whitelisted suffixes,
		// and hold both entry scripts at its root; the first failing archive ends the check.
		if (newFileInfos == null) {
			return false;
		}
		List<FileInfo> fileInfos;
		for (Object newFileInfo : newFileInfos) {
			Map<String, Object> sourceData = (Map<String, Object>) newFileInfo;
			fileInfos = getFileInfo((String) sourceData.get(URL));
			// An empty list means the download failed or the archive was empty; getFileInfo has
			// already shown the message.
			if (fileInfos.size() == 0) {
				return false;
			}
			if (!checkSuffix(FILE_WHITE_LIST, fileInfos, VALIEDATA_TIPS)) {
				return false;
			}
			if (!checkExist(fileInfos)) {
				getView().showErrorNotification(getEntryFileNotExistMsg());
				getPageCache().put(VALIEDATA_TIPS, getEntryFileNotExistMsg());
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 校验登录页压缩包是否包含 login_index.js、login_index_m.js 文件
	 */
	private boolean checkLoginIndexFile(List<Object> newFileInfos) {
		if (newFileInfos == null) {
			return false;
		}
		List<FileInfo> fileInfos;
		for (Object newFileInfo : newFileInfos) {
			Map<String, Object> sourceData = (Map<String, Object>) newFileInfo;
			fileInfos = getFileInfo((String) sourceData.get(URL));
			if (CollectionUtils.isEmpty(fileInfos)) {
				return false;
			}
			// Both "login_index.js" and "login_index_m.js" must appear as exact entry names, which
			// places them at the archive root.
			boolean fileExist = fileInfos.stream()
					.map(FileInfo::getFullPath)
					.collect(Collectors.toCollection(ArrayList::new))
					.containsAll( new ArrayList<>(Arrays.asList("login_index.js", "login_index_m.js")));
			if (!fileExist) {
				getView().showErrorNotification(getLoginpageFileNotExistMsg());
				getPageCache().put(LOGINPAGE_VALIEDATA_TIPS, getLoginpageFileNotExistMsg());
				return false;
			}
		}
		return true;
	}

	/**
	 * 校验字体压缩包，并记录其目录
	 */
	private boolean checkAndSetDirIconfont(List<Object> newFileInfos) {
		if (newFileInfos == null) {
			return false;
		}
		List<FileInfo> fileInfos;
		for (Object newFileInfo : newFileInfos) {
			Map<String, Object> sourceData = (Map<String, Object>) newFileInfo;
			fileInfos = getFileInfo((String) sourceData.get(URL));
			// Unlike the other checks, the iconfont check does not run a separate entry-script
			// test; checkIconfontExist looks for the font folder instead.
			if (fileInfos.size() == 0) {
				return false;
			}
			if (!checkSuffix(ICONFONT_FILE_WHITE_LIST, fileInfos, ICONFONT_VALIEDATA_TIPS)) {
				return false;
			}
			if (!checkIconfontExist(fileInfos)) {
				return false;
			}
			// 存储压缩包第一个条目的路径
			sourceData.put("dir", fileInfos.get(0).getFullPath());
		}
		return true;
	}

	@SuppressWarnings("AlibabaSwitchStatement")
	@Override
	public void afterRemove(UploadEvent evt) {
		// Removing a file clears the page cache and, through removeMcData, the stored MC data
		// right away. The iconfont panel uses ICONFONT_KEY as its web-client key, while the others
		// use getUniqueId.
		String key = ((Control) evt.getSource()).getKey();

		switch (key) {
		case FILE_PANEL_KEY:
			getPageCache().remove(VALIDATE);
			getPageCache().remove(ATTACH_FILES);
			removeMcData(FILE_KEY, getUniqueId(ATTACH_FILES));
			break;
		case ICONFONT_PANEL_KEY:
			getPageCache().remove(ICONFONT_VALIDATE);
			getPageCache().remove(ICONFONT_FILES);
			removeMcData(ICONFONT_KEY, ICONFONT_KEY);
			break;
		case LOGINPAGE_FILE_PANEL_KEY:
			getPageCache().remove(LOGINPAGE_VALIDATE);
			getPageCache().remove(LOGINPAGE_ATTACH_FILES);
			removeMcData(LOGINPAGE_FILE_KEY, getUniqueId(LOGINPAGE_ATTACH_FILES));
			break;
		default:
			break;
		}
	}

	private void removeMcData(String mcKey, String webClientKey) {
		try {
			// An empty web-client list is sent first, then MC gets the literal "null"; any
			// exception is only logged, so the panel may look empty even when clearing failed.
			this.setWebClientFiles(null, webClientKey);
			LoginMCServiceUtil.saveMcData(mcKey, "null");
		} catch (Exception e) {
			logger.error("TenantLoginConfigPlugin--removeMcData", e);
		}
	}

	private List<FileInfo> getFileInfo(String url) {
		// Opens the uploaded zip from the temp file cache and lists its entries. Directory entries
		// get a null suffix. Any download or read failure shows a message and returns whatever was
		// collected, possibly an empty list.
		String failedTips = new LocaleString(
				ResManager.loadKDString("下载文件失败。", "TenantLoginConfigPlugin_6", BOS_PORTAL_PLUGIN)).toString();
		InputStream in = null;
		ArchiveEntry zipEntry = null;
		ZipArchiveInputStream zipInput = null;
		List<FileInfo> data = new ArrayList<>();
		try {
			in = this.getInputStreamByUrl(url);
			if (in != null) {
				// Entry names are decoded as GBK, so archives whose names were written in that
				// encoding keep their names.
				zipInput = new ZipArchiveInputStream(in, "GBK");
				while ((zipEntry = zipInput.getNextEntry()) != null) {
					if (zipEntry.isDirectory()) {
						data.add(new FileInfo(zipEntry.getName(), null, zipEntry));
					} else {
						String fileFullPath = zipEntry.getName();
						String suffix = null;
						// The suffix runs from the last dot to the end, e.g. "css/app.min.CSS"
						// gives ".CSS"; a name without a dot gets null and is not checked against
						// the whitelist.
						int idx = fileFullPath.lastIndexOf('.');
						if (idx != -1) {
							suffix = fileFullPath.substring(idx);
						}
						data.add(new FileInfo(fileFullPath, suffix, zipEntry));
					}
				}

				// The empty-archive tip is always written under VALIEDATA_TIPS, whichever panel
				// uploaded the archive.
				if (data.size() == 0) {
					getPageCache().put(VALIEDATA_TIPS, getZipNullMsg());
					getView().showErrorNotification(getZipNullMsg());
				}
			} else {
				getView().showErrMessage(String.format(
						ResManager.loadKDString("文件url: %s", "TenantLoginConfigPlugin_7", BOS_PORTAL_PLUGIN), url),
						failedTips);
			}
		} catch (Exception e) {
			getView().showErrMessage(e.getMessage() + "\r\n" + url, failedTips);
		} finally {
			try {
				if (zipInput != null) {
					zipInput.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				getView().showErrMessage(e.getMessage(), failedTips);
			}
		}

		return data;
	}

	private boolean checkSuffix(Set<String> suffixWhiteList, List<FileInfo> fileInfos, String tipsKey) {

		// Suffixes are lowercased before lookup, so ".PNG" passes; the first disallowed entry
		// shows its full path and records the tip under the panel's own key.
		for (FileInfo fileInfo : fileInfos) {
			if (fileInfo.getSuffix() != null) {
				if (!suffixWhiteList.contains(fileInfo.getSuffix().toLowerCase())) {
					String tips = String.format(getIllegalFileSuffixMsg(), fileInfo.getFullPath());
					this.getView().showErrorNotification(tips);
					this.getPageCache().put(tipsKey, tips);
					return false;
				}
			}
		}
		return true;
	}

	private boolean checkExist(List<FileInfo> fileInfos) {
		List<String> fileNames = new ArrayList<>();

		fileInfos.forEach(fileInfo -> fileNames.add(fileInfo.getFullPath()));
		// Matches exact entry names, so "index.js" must sit at the archive root; "dist/index.js"
		// does not count.
		return fileNames.containsAll(new ArrayList<>(Arrays.asList("index.js", "index_m.js")));
	}

	/**
	 * 校验字体压缩包是否包含font目录及其中的iconfont.css、iconfont.json
	 */
	private boolean checkIconfontExist(List<FileInfo> fileInfos) {
		// hasFontDir is set only by an entry named exactly "font/", so the archive must contain
		// that directory entry itself and not just files under it.
		boolean hasFontDir = false;
		List<String> fileNames = new ArrayList<>(fileInfos.size());
		String path;
		for (FileInfo fileInfo : fileInfos) {
			path = fileInfo.getFullPath();
			if ("font/".equals(path)) {
				hasFontDir = true;
			}
			fileNames.add(path);
		}

		String msg;
		if (!hasFontDir) {
			msg = ResManager.loadKDString("压缩文件根目录下需要包含font目录。", "TenantLoginConfigPlugin_8", BOS_PORTAL_PLUGIN);
			getView().showErrorNotification(msg);
			this.getPageCache().put(ICONFONT_VALIEDATA_TIPS, msg);
			return false;
		}

		// Both stylesheet and JSON descriptor must exist under font/ for the check to pass.
		boolean isExist = fileNames.containsAll(new ArrayList<>(Arrays.asList("font/iconfont.css", "font/iconfont.json")));
		if(!isExist) {
			msg = ResManager.loadKDString("上传的压缩包里font目录下没有iconfont.css或iconfont.json文件，请处理。",
					"TenantLoginConfigPlugin_9", BOS_PORTAL_PLUGIN);
			getView().showErrorNotification(msg);
			this.getPageCache().put(ICONFONT_VALIEDATA_TIPS, msg);
			return false;
		}
		return true;
		
	}

	private String save2FileService(String tempUrl, String uid, String fileName) {
		// Only temp download URLs are copied into the attachment service under this form's app and
		// form id; any other URL is returned unchanged, so files saved earlier keep their path.
		if (isTempUrl(tempUrl)) {
			return AttachmentServiceHelper.saveTempToFileService(tempUrl, getView().getFormShowParameter().getServiceAppId(),
					getView().getFormShowParameter().getFormId(), uid, fileName);
		} else {
			return tempUrl;
		}
	}

	/**
	 * 返回文件服务器存放的全路径地址
	 */
	private String getFileServerFullPath(String path) {
		// Resolves a file-service path to its real path, adds a leading slash, URL-encodes it and
		// prefixes the file server root from getFileServer.
		String uploadPath = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(path);
		logger.info("saveTempToFileService path:" + uploadPath);
		return getFileServer() + encodeUrl(addStartSlash(uploadPath));
	}
	
	/**
	 * 把临时路径保存为附件，并拼装附件预览地址
	 */
	private String saveTempToFileService(String tempUrl, String uid, String fileName) {
		// Same result as save2FileService followed by getFileServerFullPath, done in a single step
		// for a temp URL.
		String uploadPath = AttachmentServiceHelper.saveTempToFileService(tempUrl,
				getView().getFormShowParameter().getServiceAppId(), 
				getView().getFormShowParameter().getFormId(), 
				uid, fileName);
		uploadPath = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(uploadPath);
		logger.info("saveTempToFileService path:" + uploadPath);
		return getFileServer() + encodeUrl(addStartSlash(uploadPath));
	}

	private boolean isTempUrl(String url) {
		// Temp-cache download URLs are recognised by the "tempfile/download.do?configKey"
		// fragment.
		return (StringUtils.isNotEmpty(url) && url.contains("tempfile/download.do?configKey"));
	}

	private LocalMemoryCache getCache() {
		// Local memory cache scoped to the current account id and the "custLoginConfig" region,
		// with a timeout of 1200 and at most 50 items.
		CacheConfigInfo info = new CacheConfigInfo();
		info.setTimeout(1200);
		info.setMaxItemSize(50);
		return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(RequestContext.getOrCreate().getAccountId(), "custLoginConfig", info);
	}
	/**
	 * 自定义数据（附件信息+登录页配置信息）保存至MC配置中心
	 */
	private boolean save2MC() {
		// Nothing is written when any panel's last upload failed its check. After that, each step
		// runs in order, and an exception stops all later steps and returns false with a message.
		if (!validAttachment()) {
			return false;
		}

		IFormView formView = this.getView();
		formView.getActionResult();

		boolean isEnableLoginConfig = LoginConfigUtils.isEnableLoginConfig();
		try {
			// Attachments go first; images and settings follow, and caches are cleared last so
			// readers reload the new values.
			saveAttachmentData(ATTACH_FILES, FILE_KEY, GLOBAL_PATH, getUniqueId(ATTACH_FILES));
			saveAttachmentData(ICONFONT_FILES, ICONFONT_KEY, "iconfont", ICONFONT_KEY);
			saveAttachmentData(LOGINPAGE_ATTACH_FILES, LOGINPAGE_FILE_KEY, LOGINPAGE_PATH, getUniqueId(LOGINPAGE_ATTACH_FILES));
			// 图片的保存
			saveImage2MC(isEnableLoginConfig);
			// 保存登录相关配置
			saveConfigData(isEnableLoginConfig);
			clearLoginPageCache();
		} catch (Exception e) {
			logger.error(e);
			String errorMsg = null;
			String title = ResManager.loadKDString("保存失败。", "TenantLoginConfigPlugin_10", BOS_PORTAL_PLUGIN);
			// A KDException gets the detailed text from getErrorMsg and a title pointing at MC
			// connectivity. Other exceptions, such as the missing-developer error from
			// setWebClientFiles, show only their message.
			if (e instanceof KDException) {
				errorMsg = getErrorMsg(e);
				String message =  ResManager.loadKDString("可能是MC地址配置错误或MC网络请求超时等原因导致，请联系技术人员进行排查。", "TenantLoginConfigPlugin_19", BOS_PORTAL_PLUGIN);
				title += message;
			} else {
				errorMsg = e.getMessage();
			}
			getView().showMessage(title, errorMsg, MessageTypes.Default);
			return false;
		}
		getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "TenantLoginConfigPlugin_11", BOS_PORTAL_PLUGIN));
		return true;
	}

	private boolean validAttachment() {
		// Each panel's flag is checked only when present; the first one that is "false" shows the
		// tip saved by its check and blocks the save.
		String validateFromPageCache = this.getPageCache().get(VALIDATE);
		// 自定义文件压缩包校验
		if (StringUtils.isNotEmpty(validateFromPageCache)) {
			if (!Boolean.parseBoolean(validateFromPageCache)) {
				getView().showErrorNotification(getPageCache().get(VALIEDATA_TIPS));
				return false;
			}
		}

		// 字体压缩包校验
		validateFromPageCache = this.getPageCache().get(ICONFONT_VALIDATE);
		if (StringUtils.isNotEmpty(validateFromPageCache)) {
			if (!Boolean.parseBoolean(validateFromPageCache)) {
				getView().showErrorNotification(getPageCache().get(ICONFONT_VALIEDATA_TIPS));
				return false;
			}
		}
		
		// 登录页上传文件校验
		validateFromPageCache = this.getPageCache().get(LOGINPAGE_VALIDATE);
		if (StringUtils.isNotEmpty(validateFromPageCache)) {
			if (!Boolean.parseBoolean(validateFromPageCache)) {
				getView().showErrorNotification(getPageCache().get(LOGINPAGE_VALIEDATA_TIPS));
				return false;
			}
		}
		return true;
	}

	/**
	 * 保存登录页配置数据
	 */
	private void saveConfigData(boolean isEnableLoginConfig) {
		// Only non-null model values go into the map, so a cleared field is dropped from the
		// stored settings instead of being saved as empty.
		Map<String, String> data = new HashMap<>(wordTypeArray.length);
		for (String key : wordTypeArray) {
			Object object = this.getModel().getValue(key);
			if (object != null) {
				if (object instanceof OrmLocaleValue) { //国际化文本
					// A locale value is stored as its entry-set text, e.g. "[zh_CN=Log in,
					// en_US=Sign in]", which afterCreateNewData parses back.
					String valueOrm = ((OrmLocaleValue) object).entrySet().toString();
					data.put(key, StringUtils.trim(valueOrm));
				} else {
					String value = String.valueOf(object);
					if(IMAGE_FIELD.contains(key)) {
						// Image values lose any "?v=" or "&v=" version suffix and are stored as
						// file-service real paths.
						value = FileServiceExtFactory.getImageFileServiceExt().getRealPath(removeVersion(value));
					}
					data.put(key, StringUtils.trim(value));
				}
			}
		}
		String linkDataStr = getPageCache().get(LINK_KEY);
		if (StringUtils.isNotEmpty(linkDataStr)) {
			data.put(LINK_DATA, linkDataStr);
		}

		// With login config enabled, the whole map goes to the account's login-config record;
		// otherwise it replaces the MC value under CONFIG_KEY in one write.
		if (isEnableLoginConfig) {
			IBasLoginConfigService basLoginConfigService = new BasLoginConfigServiceImpl();
			BasLoginConfigParam basLoginConfigParam = wrapperData(CONFIG_KEY, SerializationUtils.toJsonString(data));
			basLoginConfigService.saveOrUpdate(basLoginConfigParam);
		} else {
			LoginMCServiceUtil.saveMcData(CONFIG_KEY, SerializationUtils.toJsonString(data));// 整体保存，整体一起更新
		}
	}

	/**
	 * 记录审计日志
	 *
	 * @param bizAppId
	 * @param entityId
	 * @param opName
	 * @param opDesc
	 */
	private void writeLog(String bizAppId, String entityId, String opName, String opDesc) {
		// Fills an audit entry from the request context with the current time; a failure to write
		// it is logged and does not affect the save result already shown.
		AppLogInfo appLogInfo = new AppLogInfo();
		// 操作人ID
		long userId = RequestContext.get().getCurrUserId();
		appLogInfo.setUserID(userId);
		// 操作组织ID
		appLogInfo.setOrgID(RequestContext.get().getOrgId());
		// 操作时间
		appLogInfo.setOpTime(TimeServiceHelper.now());
		// 业务应用ID
		appLogInfo.setBizAppID(bizAppId);
		// 单据ID
		appLogInfo.setBizObjID(entityId);
		// 操作名称
		appLogInfo.setOpName(opName);
		// 操作描述
		appLogInfo.setOpDescription(opDesc);
		// 操作客户端类型，WebUI或其它等
		appLogInfo.setClientType(RequestContext.get().getClient());
		// 操作客户端IP
		appLogInfo.setClientIP(RequestContext.get().getLoginIP());
		try {
			LogServiceHelper.addLog(appLogInfo);
		} catch (Exception e) {
			logger.error("TenantLoginConfigPlugin writeLog error", e);
		}
	}

	/** 字体缓存key */
	private static String getIconFontKey(String key) {
		// Concatenates cluster name, key and tenant id, so each cluster and tenant has its own
		// iconfont entry.
		return Instance.getClusterName() + key + RequestContext.get().getTenantId();
	}

	/** 清除登录页相关缓存 */
	private void clearLoginPageCache() {
		// Clears the page image flag, the tenant-level MC login caches and the per-tenant URL
		// cache; the loop repeats the account-level keys for every account of the tenant so each
		// login page reloads.
		getCache().remove(URL_CACHE_KEY);
		getPageCache().remove(IMAGE_FLAG);
		String tenantId = RequestContext.get().getTenantId();
		// 该租户下所有账号的缓存都清除
		List<Account> accountList = AccountUtils.getAllAccounts(tenantId);
		CacheLoginData.remove(MC, CONFIG_KEY + tenantId);
		CacheLoginData.remove(MC, FILE_KEY + tenantId);
		CacheLoginData.remove(MC, LOGINPAGE_FILE_KEY + tenantId);
		CacheLoginData.remove(MC, IMAGE_MCDATA + tenantId);
		// These two keys equal getUniqueId(ATTACH_FILES) and getUniqueId(LOGINPAGE_ATTACH_FILES),
		// the same keys used for the web-client file sync.
		CacheLoginData.remove(MC, _TENANT_LOGIN_CONFIG + tenantId + "_" + ATTACH_FILES);
		CacheLoginData.remove(MC, _TENANT_LOGIN_CONFIG + tenantId + "_" + LOGINPAGE_ATTACH_FILES);

		LocalMemoryCache localcache = LoginConfigUtils.getCache();
		localcache.remove(URL_CACHE_KEY + tenantId);

		iconfontcache.remove(getIconFontKey(_MC_ICONFONT_DATA));

		for (Account account : accountList) {
			String accountId = account.getAccountId();
			CacheLoginData.remove(MC, CONFIG_KEY + accountId);
			CacheLoginData.remove(MC, IMAGE_FILE_KEY + accountId);
			CacheLoginData.remove(MC, IMAGE_MCDATA + accountId);
			localcache.remove(URL_CACHE_KEY + accountId);
		}
	}

	protected FileService getFileService() {
		// Image reads in createZipAndUpload go through this method, while uploads and deletes use
		// the attachment service directly.
		return FileServiceFactory.getImageFileService();
	}

	private void saveImage2MC(boolean isEnableLoginConfig) throws Exception {
		String mcKey = IMAGE_MCDATA;
		String isChange = getPageCache().get(IMAGE_FLAG);
		String isCommon = getPageCache().get(IS_COMMON);
		// Even without an image change, a per-account setup still running on common data gets its
		// own image package on save.
		boolean needCahnge = isEnableLoginConfig && "1".equals(isCommon);
		if (Boolean.parseBoolean(isChange) || needCahnge) {
			IBasLoginConfigService basLoginConfigService = new BasLoginConfigServiceImpl();
			String imageFilePathData = LoginConfigUtils.getLoginConfigValue(basLoginConfigService, mcKey);
			// 删除旧的图片压缩包，每次保存都重新生成
			if (StringUtils.isNotEmpty(imageFilePathData) && !"null".equals(imageFilePathData)) {
				try {
					Map<String, String> dataMap = (Map<String, String>) SerializationUtils
							.fromJsonString(imageFilePathData, Map.class);
					String deletePath = dataMap.get(FILE_SERVER_URL);
					FileService fileService = FileServiceFactory.getAttachmentFileService();
					fileService.delete(deletePath);
				} catch (Exception e) {
					logger.error(e);
				}
			}

			// The name is "tenantConfigImage" plus a dash-free random UUID plus ".zip", so
			// successive saves never overwrite each other.
			String fileName = new StringBuilder("tenantConfigImage").append(UUID.randomUUID().toString().replace("-", "")).append(".zip")
					.toString();
			List<String> imageNames = new ArrayList<>(8);
			String path = createZipAndUpload(fileName, imageNames, isEnableLoginConfig);
			BasLoginConfigParam basLoginConfigParam = wrapperData(mcKey, "null");
			// No packed image set: the web-client image files are cleared and the stored value
			// becomes "null".
			if (path == null) {
				setWebClientFiles(null, getUniqueId(IMAGE_FILE_KEY));
				if (isEnableLoginConfig) {
					basLoginConfigService.saveOrUpdate(basLoginConfigParam);
				} else {
					LoginMCServiceUtil.saveMcData(mcKey, "null");
				}
			} else {
				List<Map<String, Object>> data = new ArrayList<>();
				Map<String, Object> map = new HashMap<>();
				map.put("name", fileName);
				map.put(FILE_SERVER_URL, getFileServer() + path);// 文件服务器地址 -创建ZIP
				map.put("imageNames", imageNames);
				// 记录版本时间戳
				map.put("version", System.currentTimeMillis());
				map.put(URL, path);
				data.add(map);

				saveWithFileServeriOrDownloadPath(data, IMAGE_PATH, getUniqueId(IMAGE_FILE_KEY));
				if (isEnableLoginConfig) {
					basLoginConfigParam.setValue(SerializationUtils.toJsonString(map));
					basLoginConfigService.saveOrUpdate(basLoginConfigParam);
				} else {
					LoginMCServiceUtil.saveMcData(mcKey, SerializationUtils.toJsonString(map));
				}
			}

			// Cached image data for both the tenant and the current account is dropped so the
			// login page reads the new package.
			CacheLoginData.remove(MC, IMAGE_FILE_KEY + RequestContext.get().getTenantId());
			CacheLoginData.remove(MC, IMAGE_FILE_KEY + RequestContext.get().getAccountId());
			CacheLoginData.remove(MC, mcKey + RequestContext.get().getTenantId());
			CacheLoginData.remove(MC, mcKey + RequestContext.get().getAccountId());
		}
	}

	private String createZipAndUpload(String fileName, List<String> imageNames, boolean isEnableLoginConfig)
			throws Exception {
		// Builds the zip in the working directory, using only the base name. A null or empty image
		// field is skipped, and any failure is rethrown as a KDException, which save2MC reports
		// with its MC hint.
		FileOutputStream out = new FileOutputStream(new File(FilenameUtils.getName(fileName)));
		boolean hasImg = false;
		BufferedInputStream bis = null;
		try(ZipOutputStream zos = new ZipOutputStream(out);) {
			for (String image : imageArray) {
				Object url = this.getModel().getValue(image);
				if (url == null || StringUtils.isEmpty(url.toString())) {
					continue;
				}

				hasImg = true;// 标示有图

				String imageUrl = removeVersion(url.toString());
				imageUrl = FileServiceExtFactory.getImageFileServiceExt().getRealPath(imageUrl);
				// The file type runs from the last dot of the real path, so the path must contain
				// one.
				String fileType = imageUrl.substring(imageUrl.lastIndexOf('.'));
				InputStream inputStream = getFileService().getInputStream(imageUrl);

				// Entry names combine the field key, the account or tenant id and the file type,
				// e.g. field "logoimg" with tenant id "t1" and ".png" gives "logoimgt1.png".
				String imageName = image;// 按账号或租户区分文件名
				if (isEnableLoginConfig) {
					imageName += RequestContext.get().getAccountId() + fileType;
				} else {
					imageName += RequestContext.get().getTenantId() + fileType;
				}

				imageNames.add(imageName);
				ZipEntry entry = new ZipEntry(imageName);

				zos.putNextEntry(entry);

				// Each image is copied in 1024-byte chunks into its own zip entry.
				int bufferLen = 1024;
				byte[] data = new byte[bufferLen];// 缓冲读写字节数

				int count;
				bis = new BufferedInputStream(inputStream);

				while ((count = bis.read(data, 0, bufferLen)) != -1) {
					zos.write(data, 0, count);
				}
				bis.close();
			}
		} catch (Exception e) {
			logger.error(e);
			throw new KDException("createZipAndUpload error");
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
					logger.error("zip enrtry close error", e);
				}
			}
		}
		// The zip is closed before this point, so the upload sees a complete file; the local copy
		// is deleted whether or not anything was packed.
		if (hasImg) {
			String path = uploadToFileServer(fileName);
			deleteFile(fileName);
			return path;
		} else {
			deleteFile(fileName);
			return null;
		}
	}

	private String removeVersion(String imageUrl) {
		// Cuts at the first version marker, e.g. "a/b.png?v=3" becomes "a/b.png"; "?v=" is checked
		// before "&v=".
		if (imageUrl.contains("?v=")) {
			imageUrl = imageUrl.substring(0, imageUrl.indexOf("?v="));
		} else if (imageUrl.contains("&v=")) {
			imageUrl = imageUrl.substring(0, imageUrl.indexOf("&v="));
		} else {
			logger.info("TenantLoginConfigPlugin--removeVersion--imageUrl:" + imageUrl);
		}
		return imageUrl;
	}

	private String uploadToFileServer(String fileName) throws Exception {
		FileItem item;
		String path;
		String uuid;
		InputStream inputStream = null;
		try {
			// The target path comes from tenant id, account id, a fresh UUID and the file name;
			// the uploaded path is resolved to its real path.
			inputStream = new FileInputStream(new File(FilenameUtils.getName(fileName)));

			FileService fileService = FileServiceFactory.getAttachmentFileService();
			RequestContext rc = RequestContext.get();
			uuid = UUID.randomUUID().toString().replace("-", "");
			String pathParam = FileNameUtils.getAttachmentFileName(rc.getTenantId(), rc.getAccountId(), uuid, fileName);
			item = new FileItem(fileName, pathParam, inputStream);
			path = fileService.upload(item);
			path = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(path);
			logger.info("uploadToFileServer path:" + path);
			// The encoder also encodes slashes, so "/t1/x.zip" becomes "%2Ft1%2Fx.zip" before
			// saveImage2MC prefixes the file server root.
			return encodeUrl(addStartSlash(path));
		} finally {
			if (inputStream != null) {
				safeClose(inputStream);
			}
		}
	}

	public static void safeClose(InputStream fis) {
		// Close failures are logged and swallowed so cleanup never masks the result.
		if (fis != null) {
			try {
				fis.close();
			} catch (Exception e) {
				logger.error(e);
			}
		}
	}

	private void deleteFile(String fileName) {
		try {
			// The zip is looked up by base name in the working directory; a failed delete is only
			// logged.
			File file = new File(FilenameUtils.getName(fileName));
			if (file.exists()) {
				boolean isDelete = file.delete();
				if (!isDelete) {
					logger.info("delete zip file error");
				}
			}
		} catch (Exception e) {
			logger.error("delete zip file error", e);
		}
	}

	/**
	 * @param destPath 同步文件的目标目录
	 */
	private void saveAttachmentData(String fileInfoPageCacheKey, String mcKey, String destPath, String webClientKey)
			throws Exception {
		// Runs only for a panel flagged as changed since the last save, and removes the flag once
		// done.
		String filechangekey = fileInfoPageCacheKey + FILECHANGE;
		String filechange = getPageCache().get(filechangekey);
		if (StringUtils.isEmpty(filechange)) {
			return;
		}

		String attachFiles = this.getPageCache().get(fileInfoPageCacheKey);

		if (StringUtils.isNotEmpty(attachFiles)) {
			List<Map<String, Object>> data = (List<Map<String, Object>>) SerializationUtils
					.fromJsonString(attachFiles, List.class);
			// 如果有需要上传的文件，则把临时路径保存为附件，返回最终预览地址；否则略过

			boolean isTempUrl = false;
			for (Map<String, Object> map : data) {
				String url = (String) map.get(URL);
				String uid = (String) map.get("uid");
				String name = (String) map.get("name");
				// New temp uploads move to the file service; files from earlier saves keep their
				// stored URL, which is URL-encoded before it is stored.
				String newURL = this.save2FileService(url, uid, name);
				map.put(URL, encodeUrl(newURL));
				map.put("time", "" + System.currentTimeMillis());
				// Only moved files get an absolute file server URL, which getListFile uses outside
				// relative-path mode.
				if (isTempUrl(url)) {

					map.put(FILE_SERVER_URL, getFileServerFullPath(newURL));
					isTempUrl = true;
				}

			}

			// The web-client sync runs only when at least one file was newly moved; otherwise only
			// the MC list and the page cache are refreshed.
			if (isTempUrl) {
				// 同步文件到MC
				saveWithFileServeriOrDownloadPath(data, destPath, webClientKey);
			}

			String serialData = SerializationUtils.toJsonString(data);
			LoginMCServiceUtil.saveMcData(mcKey, serialData);// 覆盖
			this.getPageCache().put(fileInfoPageCacheKey, serialData);
		} else {
			// An empty list clears both the web-client files and the MC value, which becomes the
			// literal "null".
			this.setWebClientFiles(null, webClientKey);
			LoginMCServiceUtil.saveMcData(mcKey, "null");
		}
		this.getPageCache().remove(filechangekey);
	}

	private String getUniqueId(String suffix) {
		// Example: tenant id "t1" with suffix "attachfiles" gives
		// "_tenant_login_config_t1_attachfiles".
		return _TENANT_LOGIN_CONFIG + RequestContext.get().getTenantId() + "_" + suffix;
	}

	/**
	 * 从pagecache的文件中去掉与新上传文件uid相同的项
	 */
	private List<Map<String, Object>> getUnionCollectionWithPageCache(List<Object> newFileInfos) {
		// Drops cached custom files whose uid also appears among the new uploads and returns the
		// rest, or an immutable empty list when none remain.
		String filesFromCacheStr = getPageCache().get(ATTACH_FILES);
		if (StringUtils.isNotEmpty(filesFromCacheStr)) {
			List<Map<String, Object>> filesFromCache = (List<Map<String, Object>>) SerializationUtils
					.fromJsonString(filesFromCacheStr, List.class);
			Iterator<Map<String, Object>> it = filesFromCache.iterator();
			while (it.hasNext()) {
				Map<String, Object> map = it.next();
				String oldFileId = (String) map.get("uid");
				newFileInfos.forEach(item -> {
					Map<String, Object> sourceData = (Map<String, Object>) item;
					if (oldFileId.equals(sourceData.get("uid"))) {
						it.remove();
					}
				});
			}
			return filesFromCache.size() > 0 ? filesFromCache : Collections.EMPTY_LIST;
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * 按租户的 attachment.second.dev 配置同步文件，失败时换另一种路径方式重试
	 * 
	 * @param data
	 * @param destPath
	 * @throws Exception
	 */
	private void saveWithFileServeriOrDownloadPath(List<Map<String, Object>> data, String destPath, String key)
			throws Exception {
		// The tenant property picks the first path mode; if that sync throws, it is retried once
		// with the other mode, and a second failure propagates to save2MC.
		boolean isRelativePath = isAttachmentSecondDev(RequestContext.get().getTenantId());
		try {
			this.setWebClientFilesWithRelativePath(data, destPath, key, isRelativePath);
		} catch (Exception e) {
			logger.error("setWebClientFiles first error", e);
			this.setWebClientFilesWithRelativePath(data, destPath, key, !isRelativePath);
		}
	}

	private void setWebClientFilesWithRelativePath(List<Map<String, Object>> data, String destPath, String key,
			boolean isRelativePath) throws Exception {
		// The chosen mode is sent along with the files so the receiving side knows how to read
		// each path.
		List<kd.bos.mc.webclient.File> files = getListFile(data, destPath, isRelativePath);
		setWebClientFiles(files, key, String.valueOf(isRelativePath));
	}

	private void setWebClientFiles(List<kd.bos.mc.webclient.File> listFile, String key) throws Exception {
		setWebClientFiles(listFile, key, null);
	}

	private void setWebClientFiles(List<kd.bos.mc.webclient.File> listFile, String key, String isRelativePath) throws Exception {
		// A developer id must be set, or a RuntimeException with guidance is thrown. A null file
		// list is sent as an empty list, which is how panels are cleared.
		String isv = ISVServiceHelper.getISVInfo().getId();
		if (StringUtils.isEmpty(isv)) {
			throw new RuntimeException(ResManager.loadKDString("开发商标识为空，保存失败。", "TenantLoginConfigPlugin_13", BOS_PORTAL_PLUGIN)
					+ "\r\n"
					+ ResManager.loadKDString("请联系管理员前往开发服务云-开发平台填写开发商标识。", "TenantLoginConfigPlugin_14", BOS_PORTAL_PLUGIN));
		}

		WebClientFiles client = new WebClientFiles();
		client.setDcid(RequestContext.get().getAccountId());
		client.setIsv(isv);
		client.setKeys(key);
		client.setTenantId(RequestContext.get().getTenantId());
		client.setFiles(listFile == null ? Collections.EMPTY_LIST : listFile);
		client.setIsRelativePath(isRelativePath);
		LoginMCServiceUtil.getMcService().setWebClientFiles(client);
	}

	private List<kd.bos.mc.webclient.File> getListFile(List<Map<String, Object>> data, String destPath, boolean isAttachmentSecondDev) {
		// Relative mode builds an encrypted download URL from the stored relative path; otherwise
		// the absolute file server URL is used. Entries lacking the chosen value fall back to
		// their stored URL.
		if (data != null) {
			List<kd.bos.mc.webclient.File> listFile = new ArrayList<>();
			data.forEach(item -> {
				String url;
				if (isAttachmentSecondDev) {// 相对路径的方式
					url = AttachmentServiceHelper
							.getEncreptURL("/attachment/download.do?path=/" + item.get(URL).toString());
				} else {
					Object value = item.get(FILE_SERVER_URL);
					url = value == null ? null : value.toString();
				}
				// 对应旧数据
				if (url == null) {
					url = item.get(URL).toString();
					logger.info("old mc url:" + url);
				}

				logger.info("for mc url:" + url);
				String name = (String) item.get("name");
				kd.bos.mc.webclient.File file = new kd.bos.mc.webclient.File();
				file.setDestPath(destPath);
				file.setName(name);
				// Every file is marked for update and served from the file service, landing in the
				// given destination folder.
				file.setServerType("FS");
				file.setNeedUpdate(true);
				file.setFileServerPath(url);
				listFile.add(file);
			});
			return listFile;
		} else {
			return Collections.EMPTY_LIST;
		}
	}

	private List<Map<String, Object>> attachNewSessionId(List<Map<String, Object>> data) {
		// Rewrites each entry's URL in place through replaceEnableSessionId and returns the same
		// list.
		if (data != null && data.size() > 0) {
			data.forEach(map -> map.put(URL, replaceEnableSessionId((String) map.get(URL))));

		}
		return data;
	}

	private String replaceEnableSessionId(String url) {
		if (!StringUtils.isNotEmpty(url)) {
			return url;
		}
		// Example: "a?x=1&kdedcba=9" becomes "a;x=1&kdedcba=9", the query "x=1&kdedcba=9" yields
		// the pair "kdedcba=9", and removing it leaves "a?x=1&", whose trailing "&" is cut.
		String tempUrl = url.replace('?', ';');
		String sessionIdStr = "";
		if (tempUrl.contains(";")) {
			String[] arr = tempUrl.split(";")[1].split("&");
			for (String s : arr) {
				if ("kdedcba".equals(s.split("=")[0])) {
					sessionIdStr = s;
					break;
				}
			}
		}
		String newUrl = url.replace(sessionIdStr, "");
		if (newUrl.endsWith("&")) {
			newUrl = newUrl.substring(0, newUrl.length() - 1);
		}
		// Only a URL that had the parameter is re-encrypted; any other URL is returned unchanged.
		return StringUtils.isNotEmpty(sessionIdStr) ? AttachmentServiceHelper.getEncreptURL(newUrl) : url;
	}

	/** url编码 */
	private String encodeUrl(String url) {
		try {
			// UTF-8 form encoding; null or empty input is returned as is, and an encoding error
			// shows a message and returns the input.
			return StringUtils.isNotEmpty(url) ? URLEncoder.encode(url, StandardCharsets.UTF_8.name()) : url;
		} catch (UnsupportedEncodingException e) {
			logger.error(e);
			getView().showErrMessage(e.getMessage(),
					ResManager.loadKDString("url编码异常", "TenantLoginConfigPlugin_12", BOS_PORTAL_PLUGIN));
			return url;
		}
	}

	/**
	 * One zip entry as listed by getFileInfo: its full name, its suffix including the dot (null
	 * for directories and names without a dot) and the entry itself.
	 */
	private static class FileInfo {
		private String fullPath;
		private String suffix;
		private ArchiveEntry zipEntry;

		public FileInfo(String fullPath, String suffix, ArchiveEntry zipEntry) {
			this.fullPath = fullPath;
			this.suffix = suffix;
			this.zipEntry = zipEntry;
		}

		public String getFullPath() {
			return fullPath;
		}

		public void setFullPath(String fullPath) {
			this.fullPath = fullPath;
		}

		public String getSuffix() {
			return suffix;
		}

		public void setSuffix(String suffix) {
			this.suffix = suffix;
		}

		public ArchiveEntry getZipEntry() {
			return zipEntry;
		}

		public void setZipEntry(ArchiveEntry zipEntry) {
			this.zipEntry = zipEntry;
		}
	}

	private void hideAdvSettingPanel() {
		this.getView().setVisible(Boolean.FALSE, new String[] { ADV_SETTING_PANEL_KEY });
	}

	private void showAdvSettingPanel() {
		this.getView().setVisible(Boolean.TRUE, new String[] { ADV_SETTING_PANEL_KEY });
	}

	private String getErrorMsg(Exception e) {
		// For a KDException, the text is its arguments joined without separators, then its message
		// and stack trace text on separate lines; other exceptions yield just their message.
		if (e == null) {
			return "";
		} else if (e instanceof KDException) {
			KDException kde = (KDException) e;
			Object[] args = kde.getArgs();
			StringBuilder buf = new StringBuilder();
			if (args != null && args.length > 0) {
				for (Object o : args) {
					buf.append(o);
				}
			}
			buf.append("\r\n");
			buf.append(kde.getMessage());
			buf.append("\r\n");
			buf.append(kde.getStackTraceMessage());
			return buf.toString();
		} else {
			return e.getMessage();
		}
	}

	private InputStream getInputStreamByUrl(String url) {
		if (StringUtils.isNotEmpty(url)) {
			// URLs are resolved through the temp file cache, where uploads live until save; an
			// empty URL returns null, which getFileInfo reports as a failed download.
			TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
			return cache.getInputStream(url);
		}
		return null;
	}

	private String addStartSlash(String path) {
		// Makes relative paths absolute, e.g. "t1/x.zip" becomes "/t1/x.zip", before encoding and
		// prefixing with the server root.
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		return path;
	}
}
