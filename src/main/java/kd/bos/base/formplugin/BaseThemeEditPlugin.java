/*
 * Drives the theme editor page and trades theme data as maps and JSON with the ThemeOperationBar
 * control. afterCreateNewData loads the record named by the pkid parameter, or nothing for a new
 * theme, and initialises the control. afterBindData embeds the preview form. customEvent takes the
 * control's saveTheme and restoreTheme events and checks the save permission first. Save validates
 * the fields and writes the record. Restore copies defaultvalue into content, saves it and pushes
 * the result back to the control.
 */
package kd.bos.base.formplugin;

import com.google.gson.Gson;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.util.SerializationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.svc.control.ThemeOperationBar;

/**
 * 主题编辑
 */
public class BaseThemeEditPlugin extends AbstractFormPlugin {

	private static final Log logger = LogFactory.getLog(BaseThemeEditPlugin.class);

	/**
	 * 实体编码
	 */
	private static final String BAS_UITHEME = "bas_uitheme";
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String CONTENT = "content";
	private static final String NUMBER = "number";
	private static final String COLOR = "color";
	private static final String VERSION = "version";
	private static final String VER = "ver";
	private static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";
	private static final String THEMEOPERATIONBARAP = "themeoperationbarap";

	/**
	 * 初始化数据
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		// Stays empty for a new theme, so the control is initialised with no data.
		Map<String, Object> result = new HashMap<>();
		// 如果pkid存在,去加载该记录数据
		String pkid = (String) this.getView().getFormShowParameter().getCustomParam("pkid");
		if (pkid != null) {
			DynamicObject userThemeInfo = BusinessDataServiceHelper.loadSingle(pkid, BAS_UITHEME);
			String id = userThemeInfo.getString(ID);
			Object name = userThemeInfo.get(NAME);
			String content = userThemeInfo.getString(CONTENT);

			result.put(ID, id);
			result.put(NUMBER, userThemeInfo.getString(NUMBER));
			result.put(NAME, name);
			result.put(VER, userThemeInfo.getString(VERSION));
			result.put(COLOR, userThemeInfo.getString(COLOR));
			// The control expects the key isPreset, while the entity field is ispreset.
			result.put("isPreset", userThemeInfo.getBoolean("ispreset"));
			// 解析主题自定义外观
			try {
				Gson gson = new Gson();
				Map mapContent = gson.fromJson(content, Map.class);
				result.put(CONTENT, mapContent);
			} catch (Exception ex) {
				logger.error("gson parse fromJson error", ex);
			}
		}

		// 初始化操作
		ThemeOperationBar themeOperationBar = (ThemeOperationBar) this.getControl(THEMEOPERATIONBARAP);
		themeOperationBar.initThemeInfo(result);
	}

	/**
	 * 处理自定义控件的保存、恢复默认事件
	 */
	public void customEvent(CustomEventArgs e) {
		String key = e.getKey();
		// Raw JSON from the control: an object for saveTheme, a list for restoreTheme.
		String data = e.getEventArgs();
		if ("saveTheme".equals(key)) {
			if (!checkSavePermItem()) {
				this.getView().showErrorNotification(ResManager.loadKDString("无“主题定制”的“保存”权限，请联系管理员。",
						"BaseThemeEditPlugin_6", BOS_PORTAL_PLUGIN, new Object[0]));
				return;
			}
			saveTheme(data);
		}else if("restoreTheme".equals(key)){
			if (!checkSavePermItem()) {
				this.getView().showErrorNotification(ResManager.loadKDString("无“主题定制”的“保存”权限，请联系管理员。",
						"BaseThemeEditPlugin_6", BOS_PORTAL_PLUGIN, new Object[0]));
				return;
			}
			// Only the id of the first list element is used; a null or empty list does nothing.
			List<Map<String, Object>> dataList = (List<Map<String, Object>>) SerializationUtils.fromJsonString(data, List.class);
			if (!CollectionUtils.isEmpty(dataList)) {
				Object id = dataList.get(0).get(ID);
				restoreToDefaultTheme(id);
			}
		}
	}

	/**
	 * 检查“保存”权限
	 */
	private boolean checkSavePermItem() {
		// 当前用户
		Long userId = RequestContext.get().getCurrUserId();
		// 当前应用标识
		String appId = this.getView().getFormShowParameter().getAppId();

		// Checks the given permission item for the current user on bas_uitheme within the app that
		// opened this page; both events are refused without it.
		return PermissionServiceHelper.checkPermission(userId, appId, BAS_UITHEME, "0=KX5+QVF5+R");
	}

	/**
	 * 保存主题数据
	 * 
	 * @param data 前端数据
	 */
	private void saveTheme(String data) {
		Map<String, Object> map;
		try {
			// Unparseable JSON shows a tip and nothing is saved.
			map = (Map<String, Object>) SerializationUtils.fromJsonString(data, Map.class);

		} catch (Exception e) {
			logger.error("SerializationUtils.fromJsonString error", e);
			this.getView().showTipNotification(
					ResManager.loadKDString("‘主题内容’有误，请检查您的‘主题内容’。", "BaseThemeCusFormPlugin_1",
							BOS_PORTAL_PLUGIN, new Object[0]));
			return;
		}
		// 如果id存在,去加载该记录数据
		Object id = map.get(ID);
		DynamicObject userThemeInfo;
		// With an id the existing record is updated; without one a new object is built from the
		// entity metadata, and its id is assigned on save.
		if (id != null) {
			userThemeInfo = BusinessDataServiceHelper.loadSingle(id, BAS_UITHEME);

		} else {
			DynamicObjectType dt = EntityMetadataCache.getDataEntityType(BAS_UITHEME);
			userThemeInfo = new DynamicObject(dt);
		}

		Object number = map.get(NUMBER);
		if (number == null || StringUtils.isEmpty(number.toString())) {
			this.getView().showTipNotification(
					ResManager.loadKDString("请填写编码。", "BaseThemeEditPlugin_0", BOS_PORTAL_PLUGIN, new Object[0]));
			return;
		}
		// Rejects a number owned by a different record. Editing id 100 whose number already
		// belongs to 100 passes, but to 200 it fails. For a new theme String.valueOf(null) is
		// "null", so any existing match blocks the save.
		String pkid = getThemeIdByNum(number.toString());
		if (pkid != null && !pkid.equals(String.valueOf(id))) {
			this.getView().showTipNotification(
					ResManager.loadKDString("编码不能重复。", "BaseThemeEditPlugin_1", BOS_PORTAL_PLUGIN, new Object[0]));
			return;
		}

		Object name = map.get(NAME);
		// 检查名称
		if (isNameEmpty(name)) {
			this.getView().showTipNotification(
					ResManager.loadKDString("请填写主题名称。", "BaseThemeEditPlugin_2", BOS_PORTAL_PLUGIN, new Object[0]));
			return;
		}

		// Checks run in the order number, name, content, color, and only the first failure is
		// shown.
		Object content = map.get(CONTENT);
		if (content == null || StringUtils.isEmpty(content.toString())) {
			this.getView().showTipNotification(
					ResManager.loadKDString("主题内容不能为空。", "BaseThemeEditPlugin_3", BOS_PORTAL_PLUGIN, new Object[0]));
			return;
		}
		Object color = map.get(COLOR);
		if (color == null || StringUtils.isEmpty(color.toString())) {
			this.getView().showTipNotification(ResManager.loadKDString("主题色不能为空。", "BaseThemeEditPlugin_5",
					BOS_PORTAL_PLUGIN, new Object[0]));
			return;
		}
		userThemeInfo.set(NUMBER, number);
		userThemeInfo.set(NAME, name);
		userThemeInfo.set(COLOR, color);
		// The version comes from the control's ver key and can be null.
		userThemeInfo.set(VERSION, map.get(VER));
		// Content arrives as a parsed structure and is stored back as a JSON string.
		userThemeInfo.set(CONTENT, SerializationUtils.toJsonString(content));
		// Every save sets enable to 1, so saving a disabled theme enables it again.
		userThemeInfo.set("enable", 1);
		SaveServiceHelper.save(new DynamicObject[] { userThemeInfo });
		// Only a new record's id, which exists once the save has run, is written back to the
		// control.
		if (id == null) {
			String newId = userThemeInfo.getString(ID);
			ThemeOperationBar themeOperationBar = (ThemeOperationBar) this.getControl(THEMEOPERATIONBARAP);
			// 回写新建主题id
			themeOperationBar.updateThemeId(newId);
		}
		this.getView().showSuccessNotification(
				ResManager.loadKDString("保存成功。", "BaseThemeEditPlugin_4", BOS_PORTAL_PLUGIN, new Object[0]));

	}

	/**
	 * 判断名称是否为空
	 */
	private boolean isNameEmpty(Object name) {
		// A multilingual name arrives as a map of language code to text. Only the current request
		// language is checked, so {"zh_CN":"Blue"} counts as empty when the language is en_US.
		if (name == null || StringUtils.isEmpty(name.toString())) {
			return true;
		} else {
			if (name instanceof Map) {
				Map<String, String> langName = (Map) name;
				String localName = langName.get(RequestContext.get().getLang().name());
				return StringUtils.isEmpty(localName);
			}
		}
		return false;
	}

	/**
	 * 检查编码是否存在
	 */
	private String getThemeIdByNum(String number) {
		QFilter qFilter = new QFilter(NUMBER, "=", number);
		// Loads only the id field; an existing number returns that record's id.
		DynamicObject data = BusinessDataServiceHelper.loadSingle(BAS_UITHEME, ID, new QFilter[] { qFilter });
		if (data != null) {
			return data.getString(ID);
		}
		return null;
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		// Embeds bas_uitheme_preview inside the previewflexpanelap container each time data is
		// bound.
		FormShowParameter fsp = new FormShowParameter();
		fsp.setFormId("bas_uitheme_preview");
		fsp.getOpenStyle().setShowType(ShowType.InContainer);
		fsp.getOpenStyle().setTargetKey("previewflexpanelap");
		this.getView().showForm(fsp);
	}
	
	/**
	 * 恢复默认主题数据
	 * 
	 * @param pkid 选择主题id
	 */
	private void restoreToDefaultTheme(Object pkid) {
		if(pkid == null){
			return;
		}
		Map<String, Object> result = new HashMap<>();
		DynamicObject userThemeInfo = BusinessDataServiceHelper.loadSingle(pkid, BAS_UITHEME);
		String id = userThemeInfo.getString(ID);
		Object name = userThemeInfo.get(NAME);
		// Restoring takes defaultvalue as the new content and saves it at once, before the parsed
		// result goes to the control.
		String content = userThemeInfo.getString("defaultvalue");

		result.put(ID, id);
		result.put(NUMBER, userThemeInfo.getString(NUMBER));
		result.put(NAME, name);
		result.put(VER, userThemeInfo.getString(VERSION));
		result.put(COLOR, userThemeInfo.getString(COLOR));
		result.put("isPreset", userThemeInfo.getBoolean("ispreset"));
		// 解析主题自定义外观
		try {
			Gson gson = new Gson();
			Map mapContent = gson.fromJson(content, Map.class);
			result.put(CONTENT, mapContent);
		} catch (Exception ex) {
			logger.error("gson parse fromJson error", ex);
		}
		userThemeInfo.set(CONTENT, content);
		SaveServiceHelper.save(new DynamicObject[] { userThemeInfo });
		ThemeOperationBar themeOperationBar = (ThemeOperationBar) this.getControl(THEMEOPERATIONBARAP);
		themeOperationBar.restoreToDefaultTheme(result);

	}


}
