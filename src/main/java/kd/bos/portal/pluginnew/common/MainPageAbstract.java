/*
 * Drives the portal main page: it hooks this plugin onto the header controls, queues delayed
 * client callbacks when the page is created, and routes each callback, click, tab switch, search
 * or custom event to a handler that opens a form, updates a control or calls a platform service. A
 * subclass supplies the avatar control key, whether this is the new portal and how slide bills are
 * attached. Apps a user pins are stored in bos_portal_userfixedapp: openUserFixedApp reopens them
 * on load, and userFixedApp with doUserFixedAppBatch pins or unpins them, keeping their order in
 * sortcode. State shared between steps lives in the page cache (iframe init flag, organization
 * name, last entrance search, open tab count, guide flag) and in two distributed caches for pushed
 * messages, login tips and a once-a-day usage beacon. afterCreateNewData must run first, because
 * most later behaviour is started by the callbacks it queues.
 */
package kd.bos.portal.pluginnew.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.data.collect.model.DataCollect;
import kd.bos.data.collect.service.DataCollectServiceHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.cache.AppCache;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.FloatMenu;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.TimerElapsedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.instance.Instance;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.yunzhijia.YZJSpecialUtils;
import kd.bos.notification.IconType;
import kd.bos.notification.NotificationBody;
import kd.bos.notification.NotificationFormInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.UserHasPermOrgCache;
import kd.bos.permission.service.PermissionServiceImpl;
import kd.bos.portal.model.BrandUpEnum;
import kd.bos.portal.model.PortalFormShowInfo;
import kd.bos.portal.plugin.yzj.BaseYZJPlugin;
import kd.bos.portal.plugin.yzj.YZJContext;
import kd.bos.portal.pluginnew.CardUtils;
import kd.bos.portal.service.IExtPrivacyStatementService;
import kd.bos.portal.service.PersonalSettingService;
import kd.bos.portal.service.PortalMenuService;
import kd.bos.portal.service.factory.MenuModeFactory;
import kd.bos.portal.service.factory.PrivacyStatementServiceFactory;
import kd.bos.portal.util.ImageUtil;
import kd.bos.portal.util.ModeTypeUtils;
import kd.bos.portal.util.MyCurrentAppUtil;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.portal.util.PortalMessageUtils;
import kd.bos.portal.util.PortalUsableFuncUtil;
import kd.bos.portal.util.SystemParamConfigUtils;
import kd.bos.portal.util.YZJSpecialEditionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.notification.NotificationServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.portal.InitailVersionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.session.SessionManager;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.sysint.servicehelper.KnowledgeServiceHelper;
import kd.bos.sysint.servicehelper.constant.LocationConst;
import kd.bos.sysint.servicehelper.dto.KnowledgeSearchParams;
import kd.bos.threads.ThreadPools;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Implements four listener interfaces so one instance receives control clicks, float-menu and
 * search-result item clicks, tab selections and search submits. registerListener attaches it only
 * to controls the concrete form actually contains, since most lookups are null-checked before use.
 */
public abstract class MainPageAbstract extends AbstractFormPlugin implements ClickListener,ItemClickListener,
        TabSelectListener, SearchEnterListener{
    /**
     * Resource project passed to every ResManager.loadKDString call here, so all localized texts
     * are looked up under this one project.
     */
    public static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";

    public static final String USERICONBRANDUP = "usericonbrandup"; // 标品我的头像
    private static final String APPLICATION_MARKET = "application_market";
    public static final int TOP= 48 ;
    private static final String  BOS_PORTAL_USERFIXEDAPP = "bos_portal_userfixedapp";
    /**
     * Prefix for the page ids of embedded portal tabs opened by openYzjPortal; checkAppCanFixed
     * also treats app numbers that start with it as portal apps that need metadata.
     */
    private static final String  YZJ_APP_ID_ = "YzjAppId_";

    private static Log logger = LogFactory.getLog(MainPageAbstract.class);

    public static final String SUPERADMIN_DEFAULT_ICON = "/icons/pc/other/superAdministrators_38_38.png";

    public static final String VECTOR_ICON_SHANGLA = "kdfont kdfont-shangla";

    public static final String USER_CENTER_ICON = "/icons/pc/other/grzx_yhzx_24_24.png";

    private static final String BOS_MSG_PUSH = "bos_messagepushlayput";
    /**
     * Shared distributed cache: messagePushByRefreshNewDate reads per-account message and title
     * entries from it, and newPortalDataCollectOneDay stores a per-user flag in it that expires at
     * the next midnight.
     */
    private static DistributeSessionlessCache cache   = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("MEASSGEPUSH", new DistributeCacheHAPolicy(true, true));
    /**
     * Holds the per-user login-address flag that showLoginIpTipForm reads under the key built by
     * conbineKey, then deletes.
     */
    private static DistributeSessionlessCache loginCache   = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("LOGIN_DATA", new DistributeCacheHAPolicy(true, true));

    private static final String MANAGE_CENTER = "manage_center";
    private static final String CONTACT = "contact";

    private static final String GPT = "gpt";

    /**
     * App ids for the management centre and contacts portals; openYzjPortal also compares against
     * them to choose the tab caption.
     */
    private static final String YZJMCAPPID = "manage";

    private static final String YZJCONTACTAPPID = "contact";

    public static final String KEY_YZJPORTAL = "yzjportal";
    public static final String KEY_TABPAGEAP = "tabpageap";
    public static final String KEY_APPBETA = "appbeta";
    public static final String KEY_TABPAGEMESSAGE = "tabpagemessage";
    public static final String KEY_SEARCHAP = "searchap";
    public static final String KEY_NLP_SEARCHING_CTRL="nlp_searching_ctrl";
    public static final String KEY_AIS_WEB_XIAO_K = "ais_web_xiao_k";
    private static final String KEY_MANAGE_CENTER = "manage_center";
    private static final String KEY_CONTACT = "contact";
    private static final String KEY_APPLICATION_MARKET_ICON = "application_market_icon";
    private static final String KEY_MENULISTPANEL = "menulistpanel";
    private static final String KEY_GPT_HOME_PAGE = "gpt_home_page";
    private static final String KEY_LOGO = "logo";
    private static final String KEY_MYMARKSAPP = "mymarksapp";

    /**
     * 应用中心icon默认地址
     */
    private static final String DEFAULT_ICONURL = "icons/pc/entrance/devops_khxx_48_48.png";
    /**
     * Created in initialize from this page's cache; filterPermAppInfo uses it to find menus the
     * user may not open, so the search path depends on initialize having run.
     */
    private PortalMenuService menuService;

    /**
     * Key of the avatar Image control; registerListener and setUserIcon look it up with this
     * value.
     */
    public abstract String getUsericon();
    /**
     * Chooses between the old and new portal behaviour in many handlers: guide type, fixed-app
     * opening, logo click, current-app recording and first-login tips.
     */
    public abstract boolean isNewPortal();
    /**
     * Called from afterCreateNewData with the client view proxy so the subclass can register its
     * slide-bill actions.
     */
    public abstract void setSlideBill(IClientViewProxy proxy);

    /**
     * Builds the menu service before any event handler runs, because it is bound to this page's
     * cache.
     */
    @Override
    public void initialize() {
        menuService = new PortalMenuService(this.getPageCache());
    }

    @Override
    public void registerListener(EventObject e) {
        Image icon = this.getControl(this.getUsericon());
        if(icon != null) {
            icon.addClickListener(this);
        }
        Vector taskandmsg = this.getControl("taskandmsg");
        if(taskandmsg != null) {
            taskandmsg.addClickListener(this);
        }

        Image iconBrandUp = this.getControl(USERICONBRANDUP);
        if (Objects.nonNull(iconBrandUp)) {
            iconBrandUp.addClickListener(this);
        }

        Tab tab = this.getControl("tabap");
        if(tab != null) {
            tab.addTabSelectListener(this);
        }
        // The home page tab bar gets both listeners: tab selection records the current app, while
        // clicks carry pin or unpin parameters that click hands to userFixedApp.
        Tab homepagetabap = this.getControl("homepagetabap");
        if(homepagetabap != null) {
            homepagetabap.addTabSelectListener(this);
            homepagetabap.addClickListener(this);
        }
        FloatMenu floatMenu = this.getControl("floatmenu");
        if(floatMenu != null)
            floatMenu.addItemClickListener(this);

        Image help = this.getControl("help");
        if(help != null)
            help.addClickListener(this);

        // The search box needs both listeners: pressing enter reaches search, and choosing a
        // result row reaches itemClick, which opens the app or form.
        Search searchap = this.getControl("searchap");
        if(searchap!= null) {
            searchap.addEnterListener(this);
            searchap.addItemClickListener(this);
        }
        Vector vector = this.getControl("menulisticon");
        if (vector != null) {
            vector.addClickListener(this);
        }
        // The menu list panel is registered through the framework helper instead of a typed
        // lookup; click treats it the same as the logo.
        this.addClickListeners(KEY_MENULISTPANEL);

        Image logo = this.getControl(KEY_LOGO);
        if (logo != null) {
            logo.addClickListener(this);
        }

        Image applicationMarketLogo = this.getControl(KEY_APPLICATION_MARKET_ICON);
        if (applicationMarketLogo != null) {
            applicationMarketLogo.addClickListener(this);
        }

        Vector amIcon = this.getControl(APPLICATION_MARKET);
        if (amIcon != null) {
            amIcon.addClickListener(this);
        }

        Vector mcIcon = this.getControl(MANAGE_CENTER);
        if (mcIcon != null) {
            mcIcon.addClickListener(this);
        }

        Vector contactIcon = this.getControl(CONTACT);
        if (contactIcon != null) {
            contactIcon.addClickListener(this);
        }

        Vector myMarksApp = this.getControl(KEY_MYMARKSAPP);
        if (myMarksApp != null) {
            myMarksApp.addClickListener(this);
        }

    }

    /**
     * Runs after data binding: hides the standard panel when the special collaboration edition
     * setting is on, settles which search box is visible, and queues msgNotice with no delay.
     */
    @Override
    public void afterBindData(EventObject evt) {
        // 适配标品使用
        Boolean visible = !YZJSpecialEditionUtils.isOpenYunzhiJiaSetting();
        // Shown only when the special collaboration setting is off, so the two modes never show
        // this panel at the same time.
        this.getView().setVisible(visible, "flexpanelap");
        setSearchControlVisible();
        // Queued without a delay, so the message notice handler runs on the first client round
        // trip.
        this.getView().addClientCallBack("msgNotice");
        //AI自助配置
        excuteAICommand();
    }

    /**
     * Returns true only when the new portal is supported and this user has not yet opened it.
     * Galaxy mode and any non-blank tempnewportal session attribute both force false before the
     * database is read.
     */
    private boolean isSupportAndFirstOpenNewPortal() {
        if (ModeTypeUtils.isGalaxyMode()) {
            return false;
        }
        boolean isSupport = supportNewPortal();
        // A non-blank session value here disables the new-portal prompt for this session, even
        // when the tenant supports it.
        String tempNewPortal = (String) SessionManager.getAttributeFromSession(
                RequestContext.get().getGlobalSessionId(), "tempnewportal");
        if (StringUtils.isNotBlank(tempNewPortal)) {
            isSupport = false;
        }
        if (isSupport) {
            QFilter filter = new QFilter("userid", "=", RequestContext.get().getCurrUserId());
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                    "bos_user_params_config", new QFilter[] {filter});
            // True when the user has no bos_user_params_config row or the row's firstnewportal
            // flag is false, so a brand-new user counts as opening it for the first time.
            return !(dynamicObject != null && dynamicObject.getBoolean("firstnewportal"));
        } else {
            return isSupport;
        }
    }

    /**
     * Support is granted by either of two sources: the initial-version check, or the tenant
     * property enable_new_portal.
     */
    private boolean supportNewPortal() {
        boolean isNewTenant = InitailVersionServiceHelper.isInitailVersion(6);
        if (isNewTenant) {
            return true;
        }
        boolean isSupport = false;
        String supportString = SystemPropertyUtils.getProptyByTenant(
                "enable_new_portal", RequestContext.get().getTenantId());
        // Only the literal true, in any case and with surrounding spaces trimmed, turns support
        // on: " TRUE " enables it, while "yes" or "1" do not.
        if (StringUtils.isNotBlank(supportString) && "true".equalsIgnoreCase(supportString.trim())) {
            isSupport = true;
        }
        return isSupport;
    }

    /**
     * Same rule as the tail of isSupportAndFirstOpenNewPortal: a missing config row or a false
     * firstnewportal flag means first open; showNewPortalGuide uses it.
     */
    private boolean isFirstOpenNewPortal() {
        QFilter filter = new QFilter("userid", "=", RequestContext.get().getCurrUserId());
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                "bos_user_params_config", new QFilter[]{filter});
        return !(dynamicObject != null && dynamicObject.getBoolean("firstnewportal"));
    }

    /**
     * 加载门户在云之家的逻辑
     */
    private void executeYZJPortalLogic() {
        // When the portal edition is started, the personal workbench tab is relabelled, the error
        // panels are hidden and the iframes are loaded later by the initialYzjPortal callback;
        // otherwise every portal-related control is hidden.
        boolean startPortal = YZJSpecialEditionUtils.isStartPortal();
        if (startPortal) {
            // 加载门户
            TabPage tabPage = (TabPage)this.getView().getControl(KEY_TABPAGEAP);
            // The caption is built for the current request language, so the relabelled tab follows
            // the user's locale.
            String local = RequestContext.get().getLang().name();
            tabPage.setText(new LocaleString(local, ResManager.loadKDString("个人工作台","MainPagePlugin_0", BOS_PORTAL_PLUGIN, new Object[0])));
            // The error panels start hidden; initialYzjPortal shows them again only if loading the
            // portal fails.
            this.getView().setVisible(false, "flexpanelap5", "flexpanelap51");
            // 加载门户
            this.getView().addClientCallBack("initialYzjPortal", 100);
            // isYzjAdmin returns false in every case, so the management centre icon is hidden
            // whenever the portal is started.
            if (!isYzjAdmin()) {
                // 隐藏管理中心
                this.getView().setVisible(false, MANAGE_CENTER);
            }
        } else {
            // Without the portal edition, the portal tab, message tab, management centre and
            // contacts icons are all hidden.
            this.getView().setVisible(false, KEY_YZJPORTAL);
            this.getView().setVisible(false, KEY_TABPAGEMESSAGE);
            this.getView().setVisible(false, MANAGE_CENTER);
            this.getView().setVisible(false, CONTACT);
        }
    }

    /**
     * Runs from the initialYzjPortal callback. It sets the iframe sources once per page, and on
     * any failure swaps to the error panel with the exception text.
     */
    private void initialYzjPortal() {
        // The floating menu is hidden only when the portal tab is the active one at callback time.
        String currentTab = (String) ((Tab)this.getView().getControl("tabap")).getCurrentTab();
        if ("yzjportal".equals(currentTab)) {
            this.getView().setVisible(false, "floatmenu");
        }

        IFrame iFrame = this.getControl("iframeportal");
        IFrame iFrameMessage = this.getControl("iframemessage");
        // Page-cache flag that keeps the iframes from being reloaded when this callback fires
        // again for the same page.
        String initialized = this.getPageCache().get("initialized");

        try {
            String yzjUrl = BaseYZJPlugin.getYzjUrl("portal");
            String yzjMessageUrl = BaseYZJPlugin.getYzjUrl("xiaoxi");

            // Sources are set only on the first run and only when the portal URL is non-blank; the
            // flag is written only after both sources are set.
            if (!"true".equalsIgnoreCase(initialized) && StringUtils.isNotBlank(yzjUrl)) {
                iFrame.setSrc(yzjUrl);
                iFrameMessage.setSrc(yzjMessageUrl);
                this.getPageCache().put("initialized", "true");
            }

            // Checked after the iframe step, so a blank message URL still routes to the error
            // panel even if the portal iframe was just loaded.
            if (StringUtils.isBlank(yzjUrl) || StringUtils.isBlank(yzjMessageUrl)) {
                throw new KDException(ResManager.loadKDString("访问云之家失败， 1、请确认智能协同云参数配置是否正确； 2、请检查当前用户信息是否与云之家一致；", "MainPagePlugin_2", BOS_PORTAL_PLUGIN, new Object[0]));
            }
        } catch (Exception e1) {
            // Any failure, whether from URL building or from the exception thrown above, shows the
            // error panels, hides the normal ones, and puts the message text into labelap1.
            logger.error("initialYzjPortal erro", e1);
            this.getView().setVisible(true, "flexpanelap5", "flexpanelap51");
            this.getView().setVisible(false, "flexpanelap3", "flexpanelap31");
            // 修改页签提示
            this.changePageTips(e1.getMessage());
        }
    }

    private void changePageTips(String msg) {
        Label label = (Label)this.getControl("labelap1");
        label.setText(msg);
    }

    /**
     * 判断是否是云之家管理员
     * @return
     */
    private boolean isYzjAdmin() {
        // Returns false in every case, so no user is treated as an administrator here.
        return false;
    }

    private String getMessageUrl() {
        String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();
        Account currentCenter = AccountUtils.getCorrectAccount(accountId, tenantId);
        String yzjMessageUrl = YZJSpecialUtils.getYZJMessageUrl(currentCenter);
        return yzjMessageUrl;
    }
    /**
     * 设置搜索控件的可见性
     */
    private void setSearchControlVisible(){
        // Reads the has_nlp_searching_plugin page-cache flag. Only when it is not exactly "true"
        // does the code hide the NLP search control and show the plain search box; when it is
        // "true", neither control is touched.
        boolean found = false;
        try{
            String hasNLPSearchingPlugin =  this.getPageCache().get("has_nlp_searching_plugin");
            found="true".equals(hasNLPSearchingPlugin);
        }
        catch (Exception e){
            logger.error("setSearchControlVisible.error",e);
            throw new KDException(e.getMessage());
        }

        // A cache value of null, "false" or any other text all count as not found, so the plain
        // search box is used.
        if(!found){
            this.getView().setVisible(false, KEY_NLP_SEARCHING_CTRL);
            this.getView().setVisible(true, KEY_SEARCHAP);
        }
    }

    /**
     * Builds the single-step guide that closeGuide shows on the old portal the first time the
     * guide is closed.
     */
    private Map<String, Object> getSingleHomepageGuideData() {

        String pictureUrl = "/images/pc/other/talk2.png";

        Lang lang = RequestContext.get().getLang();
        // Any language other than simplified or traditional Chinese gets the alternative picture.
        if (!Lang.zh_CN.equals(lang) && !Lang.zh_TW.equals(lang)) {
            pictureUrl = "/images/pc/other/ksyy.png";
        }

        // Points at the appbeta_homepagetab key with showPos 1 and zero offsets.
        Map<String, Object> guideItem = getSingleGuideItemData(getView().getPageId(), "appbeta_homepagetab", "", 1, pictureUrl,
                0, 0);
        return guideItem;
    }

    /**
     * Unlike the multi-step builders, this wraps one item map directly under guideItems instead of
     * a list.
     */
    private Map<String, Object> getSingleGuideItemData(String pageId, String key, String extendPic, int showPos, String explainPic, int alltop, int allleft) {
        Map<String, Object> guideItemsData = new HashMap<>();
        Map<String, Object> guideItem = new HashMap<String, Object>();
        guideItem.put("pageId", pageId);
        guideItem.put("key", key);
        guideItem.put("extendPic", extendPic);//大图标路径
        guideItem.put("showPos", showPos);
        guideItem.put("explainPic", explainPic);//描述图片url
        //显示偏移量、top、left
        Map<String, Object> alloffset = new HashMap<>();
        alloffset.put("top", alltop);
        alloffset.put("left", allleft);
        guideItem.put("offset", alloffset);
        // The client receives a map, not a list, under guideItems for this single-step guide.
        guideItemsData.put("guideItems", guideItem);
        return guideItemsData;
    }

    /**
     * Builds the seven-step new-portal tour, steps "1" to "7" in display order. Each step names a
     * control key on this page, a tip text, tip offsets and arrow offset; three steps also carry a
     * sample image.
     */
    public static Map<String, Object> getNewPortalGuideData(IFormView formView) {
        Map<String, Object> guideItemsData = new HashMap<>();
        List<Map<String, Object>> guideItems = new ArrayList<>();

        // The step numbers are strings, and every step here passes isNewGuide true through the
        // sample-graph builder or the 14-argument overload.
        Map<String, Object> guideItemFirst = getGuideItemData("/images/pc/other/qd_cddh_560_260.png",
                ResManager.loadKDString("菜单导航", "MainPageNewPlugin_6", BOS_PORTAL_PLUGIN, new Object[0]),
                ResManager.loadKDString("菜单入口，支持打开最近使用和收藏的表单。", "MainPageNewPlugin_7", BOS_PORTAL_PLUGIN, new Object[0]),
                "1", 0, 0, formView.getPageId(), "flexpanelap6", 1, "", 0, 0, -6, true);
        guideItems.add(guideItemFirst);

        Map<String, Object> guideItemFour = getGuideItemData("", "LOGO",
                ResManager.loadKDString("点击回到首页。", "MainPageNewPlugin_12", BOS_PORTAL_PLUGIN, new Object[0]),
                "2", 0, 0, formView.getPageId(), "logoflexpanel", 1, "", 0, 0, 0, true);
        guideItems.add(guideItemFour);

        Map<String, Object> guideItemFive = getSampleGraphGuideItemData("/images/pc/other/xsyd_yq_280_130.png",
                ResManager.loadKDString("导航页签", "MainPageNewPlugin_13", BOS_PORTAL_PLUGIN, new Object[0]),
                ResManager.loadKDString("全新导航减少空间占用，更好的收纳页签。", "MainPageNewPlugin_14", BOS_PORTAL_PLUGIN, new Object[0]),
                "3", 0, 8, formView.getPageId(), "homepagetabap", 1, "", 0, 0, -8, 965, 52, "/images/pc/other/xsyd_dhyq1_954_50.png", 8, 0,
                true);
        guideItems.add(guideItemFive);

        Map<String, Object> guideItemSix = getSampleGraphGuideItemData("",
                ResManager.loadKDString("已打开应用", "MainPageNewPlugin_15", BOS_PORTAL_PLUGIN, new Object[0]),
                ResManager.loadKDString("通过下拉快速切换或关闭已打开的应用。", "MainPageNewPlugin_16", BOS_PORTAL_PLUGIN, new Object[0]),
                "4", 34, 134, formView.getPageId(), "xsydflex", 3, "", 0, 0, 8, 127, 197, "/images/pc/other/xsyd_qhyy1_136_197.png", 8, -23, true);
        guideItems.add(guideItemSix);

        Map<String, Object> guideItemSeven =getSampleGraphGuideItemData("",
                ResManager.loadKDString("应用首页", "MainPageNewPlugin_17", BOS_PORTAL_PLUGIN, new Object[0]),
                ResManager.loadKDString("点击可跳转到应用首页。", "MainPageNewPlugin_18", BOS_PORTAL_PLUGIN, new Object[0]),
                "5", 7, 0, formView.getPageId(), "homepagetabap", 1, "", 0, 0, -8, 84, 54, "/images/pc/other/xxyd_yysy1_84_51.png", 0, 0,
                false);
        guideItems.add(guideItemSeven);

        Map<String, Object> guideItemEight = getGuideItemData("/images/pc/other/xxyd_xx1_280_130.png",
                ResManager.loadKDString("消息", "MainPageNewPlugin_19", BOS_PORTAL_PLUGIN, new Object[0]),
                ResManager.loadKDString("独立的通知消息，待办任务和消息不会错过。", "MainPageNewPlugin_20", BOS_PORTAL_PLUGIN, new Object[0]),
                "6", 5, -284, formView.getPageId(), "taskandmsg", 1, "", 0, 0, 265, true);
        guideItems.add(guideItemEight);

        Map<String, Object> guideItemNine = getGuideItemData("/images/pc/other/xxyd_cbl1_280_130.png",
                ResManager.loadKDString("侧边栏", "MainPageNewPlugin_21", BOS_PORTAL_PLUGIN, new Object[0]),
                ResManager.loadKDString("全新右侧边栏，更大容量，收放自如。", "MainPageNewPlugin_22", BOS_PORTAL_PLUGIN, new Object[0]),
                "7", 0, 0, formView.getPageId(), "homepagesidebarap", 2, "", 300, 0, 215, true);
        guideItems.add(guideItemNine);

        // The client reads the ordered step list from the guideItems key.
        guideItemsData.put("guideItems", guideItems);
        return guideItemsData;
    }

    /**
     * Adds a sampleGraph map (size, image, position, hideBorder) to a normal new-guide item;
     * showPos, offsets and arrowOffset have the same meaning as in getGuideItemData.
     */
    public static Map<String, Object> getSampleGraphGuideItemData(String icourl, String title, String content, String step,
                                                                  int tiptop, int tipleft, String pageId, String key, int showPos,
                                                                  String extendPic, int alltop, int allleft, int arrowOffset, int graphWidth, int graphHeight
            , String graphImg, int graphLeft, int graphTop, boolean hideBorder) {
        // Always marks the item as a new-portal guide, whatever the calling tour.
        Map<String, Object> guideItem = getGuideItemData(icourl, title, content, step, tiptop, tipleft, pageId, key, showPos, extendPic, alltop, allleft, arrowOffset, true);

        Map<String, Object> sampleGraph = new HashMap<>();
        sampleGraph.put("width", graphWidth);
        sampleGraph.put("height", graphHeight);
        sampleGraph.put("img", graphImg);
        sampleGraph.put("left", graphLeft);
        sampleGraph.put("top", graphTop);
        sampleGraph.put("hideBorder", hideBorder);
        guideItem.put("sampleGraph", sampleGraph);
        return guideItem;
    }

    /**
     * Builds the six-step old-portal homepage guide that firstLoginTip sends on a user's first
     * login. The first two steps point at controls on this page; the last four pass an empty
     * pageId with a plain control key.
     */
    public static Map<String, Object> getHomepageGuideData(IFormView formView) {
        Map<String, Object> guideItemsData = new HashMap<>();
        List<Map<String, Object>> guideItems = new ArrayList<>();

        // 生成数据数组
        Map<String, Object> guideItem = getGuideItemData("/images/pc/emotion/emotional_personal_center_100_100.png",
                ResManager.loadKDString("个人中心", "MainPagePlugin_3", BOS_PORTAL_PLUGIN, new Object[0]),
                ResManager.loadKDString(
                        "个人通知、切换皮肤、切换组织",
                        "MainPagePlugin_4", BOS_PORTAL_PLUGIN, new Object[0])
                        + "\r\n"
                        + ResManager.loadKDString(
                        "体验更加人性化的个人中心", "MainPagePlugin_5",
                        BOS_PORTAL_PLUGIN, new Object[0]),
                "1", 14, -25, formView.getPageId(), "usericon", 1, "", -15, -324, 324);
        // Each tip body joins two or three localized lines with line breaks, so the client shows
        // them as separate lines.
        guideItems.add(guideItem);
        Map<String, Object> guideItemSecond = getGuideItemData("/images/pc/emotion/emotional_layout_100_100.png",
                ResManager.loadKDString("个性化布局", "MainPagePlugin_6",
                        BOS_PORTAL_PLUGIN, new Object[0]),
                ResManager.loadKDString("添加卡片、灵活布局",
                        "MainPagePlugin_7", BOS_PORTAL_PLUGIN, new Object[0])
                        + "\r\n"
                        + ResManager.loadKDString(
                        "打造属于你自己的个性化首页",
                        "MainPagePlugin_8", BOS_PORTAL_PLUGIN, new Object[0]),
                "2", 15, 0, formView.getPageId(), "adjustlayout", 2, "", -15, 0, -8);
        guideItems.add(guideItemSecond);

        Map<String, Object> guideItemThird = getGuideItemData("/images/pc/emotion/emotional_cloud_100_100.png",
                ResManager.loadKDString("云之家沟通", "MainPagePlugin_9",
                        BOS_PORTAL_PLUGIN, new Object[0]),
                ResManager.loadKDString("云之家即时IM", "MainPagePlugin_10",
                        BOS_PORTAL_PLUGIN, new Object[0])
                        + "\r\n" + ResManager.loadKDString(
                        "随时随地与同事发起沟通",
                        "MainPagePlugin_11", BOS_PORTAL_PLUGIN, new Object[0]),
                "3", -147, 0, "", "yunzhijia", 2, "", 15, 0, 110);
        guideItems.add(guideItemThird);
        Map<String, Object> guideItemFourth = getGuideItemData("/images/pc/emotion/krobot_100_100.png",
                ResManager.loadKDString("小K智能助理", "MainPagePlugin_12",
                        BOS_PORTAL_PLUGIN, new Object[0]),
                ResManager.loadKDString("语音助理，时刻待命", "MainPagePlugin_13",
                        BOS_PORTAL_PLUGIN, new Object[0])
                        + "\r\n" + ResManager.loadKDString(
                        "准备好助你一臂之力",
                        "MainPagePlugin_14", BOS_PORTAL_PLUGIN, new Object[0]),
                "4", -173, 0, "", "xiaok", 2, "", 0, 0, 150);
        guideItems.add(guideItemFourth);

        Map<String, Object> guideItemFifth = getGuideItemData("/images/pc/emotion/emotional_feedback_100_100.png",
                ResManager.loadKDString("体验评价", "MainPagePlugin_15",
                        BOS_PORTAL_PLUGIN, new Object[0]),
                ResManager.loadKDString("用户的满意是我们前进的动力",
                        "MainPagePlugin_16", BOS_PORTAL_PLUGIN, new Object[0])
                        + "\r\n" + ResManager.loadKDString(
                        "随时期待听到你最真实的评价",
                        "MainPagePlugin_17", BOS_PORTAL_PLUGIN, new Object[0]),
                "5", -215, 0, "", "feedback", 2, "", 0, 0, 190);
        guideItems.add(guideItemFifth);

        Map<String, Object> guideItemSixth = getGuideItemData("/icons/pc/application/xscgrh_48_48.png",
                ResManager.loadKDString("王子谦个人号",
                        "MainPagePlugin_18", BOS_PORTAL_PLUGIN, new Object[0]),
                ResManager.loadKDString("感谢您选择远帆的产品，所有服务入口",
                        "MainPagePlugin_19", BOS_PORTAL_PLUGIN, new Object[0])
                        + "\n"
                        + ResManager.loadKDString(
                        "已统一到王子谦个人号，如果您有任何建议",
                        "MainPagePlugin_20", BOS_PORTAL_PLUGIN, new Object[0])
                        + "\n"
                        + ResManager.loadKDString(
                        "（不限于产品和服务），欢迎与我们交流！",
                        "MainPagePlugin_21", BOS_PORTAL_PLUGIN, new Object[0]),
                "6", -215, 0, "", "robertnumber", 2, "", 0, 0, 190);
        guideItems.add(guideItemSixth);

        guideItemsData.put("guideItems", guideItems);
        return guideItemsData;
    }

    /**
     * Old-portal overload: it delegates with isNewGuide false.
     */
    private static Map<String, Object> getGuideItemData(String icourl, String title, String content, String step,
                                                        int tiptop, int tipleft, String pageId, String key, int showPos,
                                                        String extendPic, int alltop, int allleft, int arrowOffset) {
        return getGuideItemData(icourl, title, content, step, tiptop, tipleft, pageId, key, showPos, extendPic, alltop, allleft, arrowOffset,
                false);
    }

    /**
     * Builds one guide step: a tip map (icon, title, content, step, tip offset, arrow offset) plus
     * target pageId, control key, showPos, a large picture path, the isNewGuide flag and an
     * overall offset.
     */
    private static Map<String, Object> getGuideItemData(String icourl, String title, String content, String step,
                                                        int tiptop, int tipleft, String pageId, String key, int showPos,
                                                        String extendPic, int alltop, int allleft, int arrowOffset, boolean isNewPortal) {
        Map<String, Object> guideItem = new HashMap<String, Object>();
        // tip数据
        Map<String, Object> tip = new HashMap<String, Object>();
        tip.put("icourl", icourl);
        tip.put("title", title);
        tip.put("content", content);
        tip.put("step", step);
        // tip偏移量
        Map<String, Object> offset = new HashMap<String, Object>();
        offset.put("top", tiptop);
        offset.put("left", tipleft);
        tip.put("offset", offset);
        tip.put("arrowOffset", arrowOffset);
        guideItem.put("tip", tip);

        guideItem.put("pageId", pageId);
        guideItem.put("key", key);
        guideItem.put("showPos", showPos);
        guideItem.put("extendPic", extendPic);//大图标路径
        // Lets the client tell new-portal tour steps from old homepage guide steps.
        guideItem.put("isNewGuide", isNewPortal);
        //显示偏移量、top、left
        Map<String, Object> alloffset = new HashMap<String, Object>();
        alloffset.put("top", alltop);
        alloffset.put("left", allleft);
        guideItem.put("offset", alloffset);
        return guideItem;
    }
    /**
     * 前台回调事件
     *
     * @param e
     *            前台回调事件
     */
    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        // Routes each client callback queued in afterCreateNewData or afterBindData to its handler
        // by name. Names that match nothing are ignored, and firstLogin is handled only on the old
        // portal.
        if("personalInfo".equals(e.getName())) {
            showUserInfo();
        }else if("msgNotice".equals(e.getName())){
            // Runs on a pool thread so message sending does not hold up the callback response.
            ThreadPools.executeOnce("MainPageAbstract--showMsgNotice",this::showMsgNotice);
        }else if(!isNewPortal() && "firstLogin".equals(e.getName())) {
            // Reached only on the old portal; on the new portal a firstLogin callback falls
            // through to the later branches and matches none.
            firstLoginTip();
        }else if ("showNewPortalGuide".equals(e.getName())) {
            showNewPortalGuide();
        } else if ("newPortalDataCollectOneDay".equals(e.getName())) {
            newPortalDataCollectOneDay();
        }else if("switchOrgByLoginOrgNumber".equals(e.getName())){
            switchOrgByLoginOrgNumber();
        }else if("privacystmtSearch".equals(e.getName())){
            privacystmtSearch();
        } else if("showWebXiaoK".equals(e.getName())){
            showWebXiaoK();
        } else if (Objects.equals("gptInfo", e.getName())){
            showGPTPage();
        }else if ("initialYzjPortal".equals(e.getName())) {
            initialYzjPortal();
        }else if ("openFixedApp".equals(e.getName())) {
            openFixedApp();
        }else if (Objects.equals("nlpSearch", e.getName())){
            showNLPSearch();
        }
    }

    /**
     * @Description 智能搜索
     **/
    private void showNLPSearch(){
        // Opens the nlp_search form inside the kd_cq_custom_nlp_search_c container; any failure is
        // logged as a warning and the page keeps working.
        try {
            FormShowParameter fsp = new FormShowParameter();
            fsp.setFormId("nlp_search");
            fsp.getOpenStyle().setTargetKey("kd_cq_custom_nlp_search_c");
            fsp.getOpenStyle().setShowType(ShowType.InContainer);
            this.getView().showForm(fsp);
        }catch (Exception e){
            logger.warn("MainPageAbstract showGPTPage error"+e.getMessage(),e);
        }
    }
    /**
     * @Description gpt辅助页面
     **/
    private void showGPTPage(){
        // Embeds the GPT assistant form in the gpt_gai_panel container; failures are logged only.
        try {
            FormShowParameter fsp = new FormShowParameter();
            fsp.setFormId("gpt_gai_form");
            fsp.getOpenStyle().setTargetKey("gpt_gai_panel");
            fsp.getOpenStyle().setShowType(ShowType.InContainer);
            this.getView().showForm(fsp);
        }catch (Exception e){
            logger.warn("MainPageAbstract showGPTPage error"+e.getMessage(),e);
        }

    }

    /**
     * Embeds the assistant front page in its container. Unlike the other embedded forms, a failure
     * here also shows the user a localized tip.
     */
    private void showWebXiaoK() {
        try {
            FormShowParameter fsp = new FormShowParameter();
            fsp.setFormId("xiao_k_frontpage");
            fsp.getOpenStyle().setTargetKey("kd_cq_custom_xiao_k_ctrl");
            fsp.getOpenStyle().setShowType(ShowType.InContainer);
            this.getView().showForm(fsp);
        }catch (Exception e){
            logger.error("MainPageAbstract showWebXiaoK e", e);
            this.getView().showTipNotification(ResManager.loadKDString("小k加载失败，请联系系统管理员。", "MainPageAbstract_0",
                    BOS_PORTAL_PLUGIN, new Object[0]));
        }

    }

    /**
     * Shows the new-portal start guide to users who have not opened the new portal yet; Galaxy
     * mode never shows it.
     */
    private void showNewPortalGuide() {
        if (ModeTypeUtils.isGalaxyMode()) {
            return;
        }
        if (isFirstOpenNewPortal()) {
            // The page-cache flag is consumed by the closeGuide custom event, which shows the
            // completion dialog only while this flag is present.
            this.getPageCache().put("showNewPortalGuide", "true");
            this.showGuideForm(ResManager.loadKDString("新门户使用指引", "MainPageNewPlugin_2", BOS_PORTAL_PLUGIN,
                    new Object[0]),
                    ResManager.loadKDString("欢迎来到星瀚，本次改版对整体框架进行了全新设计，为了帮助您更快适应新版本，让我带领您开始本次体验之旅吧！",
                            "MainPageNewPlugin_3", BOS_PORTAL_PLUGIN, new Object[0]),
                    "/images/pc/other/xsyd_ks_368_96.png", Boolean.TRUE);
        }
    }

    /**
     * Opens bos_newportal_guide as a modal without title bar or close button; isStart tells the
     * form whether it is the opening or the closing dialog.
     */
    private void showGuideForm(String title, String content, String imageUrl, Boolean isStart) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("bos_newportal_guide");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setShowTitle(false);
        fsp.setShowClose(false);
        Map<String, Object> customMap = new HashMap<>();
        customMap.put("title", title);
        customMap.put("content", content);
        customMap.put("imageUrl", imageUrl);
        customMap.put("isStart", isStart);
        fsp.setCustomParams(customMap);
        this.getView().showForm(fsp);
    }

    /**
     * Modal tip form shown by firstLoginTip when the old-portal user qualifies for the new portal.
     */
    private void showNewPortalTip() {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("bos_newportal_tips");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setShowTitle(false);
        fsp.setShowClose(false);
        this.getView().showForm(fsp);
    }
    /**
     * 是否需要弹出隐私声明弹框
     */
    private void privacystmtSearch() {
        // Looks up privacy statements the current user still has to sign for this form, in the
        // request language, then always checks for an extension statement form afterwards.
        String formid = this.getView().getFormShowParameter().getFormId();
        RequestContext context = RequestContext.get();
        String locale = context.getLang().name();
        // Assumes the request user id is numeric; a non-numeric id throws here before any
        // statement is looked up.
        Long userId = Long.parseLong(context.getUserId());
        PermissionServiceImpl permissionServiceImpl = new PermissionServiceImpl();
        Map<String, String> userPrivacyStmt = permissionServiceImpl.getUserPrivacyStmt(formid, locale, userId);

        // The signing modal opens only when at least one statement is returned; the statements
        // travel to it as JSON in the data parameter.
        if (!CollectionUtils.isEmpty(userPrivacyStmt)) {
            FormShowParameter fsp = new FormShowParameter();
            fsp.setFormId("privacystmtsignpage");
            fsp.getOpenStyle().setShowType(ShowType.Modal);
            fsp.setCustomParam("data", SerializationUtils.toJsonString(userPrivacyStmt));
            // 通过反射兼容没有setShowClose的版本
            try {
                // getMethod throws instead of returning null when the method is missing, so on
                // platforms without setShowClose the catch below logs it and the form still opens
                // with its close button.
                Method method = fsp.getClass().getMethod("setShowClose",boolean.class);
                if(method!=null){
                    method.invoke(fsp,false);
                }
            } catch (Exception e) {
                logger.error("noSuchMethod setShowClose",e);
            }
            // Shown after the close-button attempt, whether it succeeded or not.
            this.getView().showForm(fsp);
        }
        // 扩展的隐私声明
        showExtPsmtForm();
    }
    /**
     * Runs on a pool thread from the msgNotice callback: it sends notice messages for the
     * logged-in user, logs the result, then triggers activity messages for the root page.
     */
    private void showMsgNotice() {
        String userIdStr = RequestContext.get().getUserId();
        long  userId = Long.parseLong(userIdStr);
        Map<String,Object> msgData=MessageCenterServiceHelper.sendNoticeMessageByLoginUser(userId);
        logger.info("MainPagePlugin--showMsgNotice--"+SerializationUtils.toJsonString(msgData));
        // 显示活动消息
        String rootPageId = this.getView().getPageId();
        // A null app number here asks for the page-level activity messages instead of the messages
        // of one app.
        PortalMessageUtils.showActivityMessageAsync(rootPageId, null);
    }


    /**
     * 新建数据后初始化门户
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Queues the startup callbacks; each delay is in milliseconds after the response, for
        // example the privacy check at 100 and the organization switch at 1000, so the cheap UI
        // steps run before the heavier ones.
        this.getView().addClientCallBack("privacystmtSearch", 100);
        // 云之家门户
        executeYZJPortalLogic();
        // Applies the login organization after the privacy prompt has had time to appear.
        this.getView().addClientCallBack("switchOrgByLoginOrgNumber", 1000);


        // Only the old portal embeds the app list page into the flexapp container.
        if (!isNewPortal()) {
            this.showBizAppPage();
        }

        IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);

        // The subclass registers its slide bills before any later callback can use them.
        setSlideBill(proxy);

        // Pinned apps reopen only on the main page, and only when the tile menu mode is off or
        // this is the old portal.
        if(CardUtils.isMainPage(this.getView())
                &&  (!MenuModeFactory.tileMenuModeEnable() || !this.isNewPortal())) {
            this.getView().addClientCallBack("openFixedApp", 100);
        }
        // The old portal gets the first-login guide; the new portal gets the tour plus the daily
        // usage beacon 5000 ms later.
        if (!isNewPortal()) {
            this.getView().addClientCallBack("firstLogin", 100);
        } else {
            this.getView().addClientCallBack("showNewPortalGuide", 100);
            this.getView().addClientCallBack("newPortalDataCollectOneDay", 5000);
        }

        // When the GPT home switch is on, both the assistant and the NLP search forms are
        // embedded.
        Boolean choose = SystemParamConfigUtils.getGPTHomeSwitch();
        if (Boolean.TRUE.equals(choose)) {
            // 加载小k
            this.getView().addClientCallBack("showWebXiaoK", 100);
            this.getView().addClientCallBack("nlpSearch", 100);
        }
        // 设置用户头像
        setUserIcon();

        // Badge refresh and the GPT page are queued last with longer delays.
        this.getView().addClientCallBack("personalInfo", 2000);
        this.getView().addClientCallBack("gptInfo", 1000);
        // 推送消息
        messagePushByRefreshNewDate();
        // 登录地址发生变化时发送通知提醒
        try {
            // The login-address check runs on a pool thread; only a failure to submit the task is
            // caught here, since the task's own errors happen on that thread.
            ThreadPools.executeOnce("MainPageAbstract--showLoginIpTipForm", () -> showLoginIpTipForm(RequestContext.get().getCurrUserId()));
        } catch (Exception e1) {
            logger.error(e1);
        }
        // The brand-up avatar starts hidden; brandUpHideControl shows it again only in brand-up
        // mode on the old portal.
        this.getView().setVisible(Boolean.FALSE, USERICONBRANDUP);
        brandUpHideControl();
        setTooltips();
    }

    /**
     * Runs from the openFixedApp callback and repeats the main-page check. An appNumber URL
     * parameter that maps to a brand-up app list opens those apps; otherwise the user's stored
     * pins are opened.
     */
    private void openFixedApp() {

        // 工作台才加载固定应用
        if (CardUtils.isMainPage(this.getView())) {
            String userId = RequestContext.get().getUserId();
            // The appNumber custom parameter comes from the page's show parameters; isBrandUp
            // reads the same value.
            String redirectAppNumberInUrl = (String) this.getView().getFormShowParameter().getCustomParam("appNumber");
            if(StringUtils.isNotBlank(redirectAppNumberInUrl) && BrandUpEnum.getAppNumbers(redirectAppNumberInUrl) != null){
                openUserBrandUpFixedApp(redirectAppNumberInUrl);
            } else{
                this.openUserFixedApp(userId);
            }
        }
    }

    /**
     * 显示tootip
     */
    private void setTooltips() {
        // 消息列表
        Map<String, Object> msgMap = new HashMap<>();
        // Sets hover titles on the message and contacts icons through control metadata, in the
        // current language.
        msgMap.put("title", ResManager.loadKDString("消息列表", "MainPageNewPlugin_0", BOS_PORTAL_PLUGIN, new Object[0]));
        this.getView().updateControlMetadata("taskandmsg", msgMap);
        // 通讯录
        Map<String, Object> contactMap = new HashMap<>();
        contactMap.put("title", ResManager.loadKDString("通讯录", "MainPageNewPlugin_1", BOS_PORTAL_PLUGIN, new Object[0]));
        this.getView().updateControlMetadata("contact", contactMap);
    }

    /**
     * 设置用户头像
     */
    private void setUserIcon() {
        // Assumes the avatar control exists, since its url is set without a null check.
        Image icon = this.getControl(this.getUsericon());
        String imgURL = ImageUtil.getCurrentUserAvatarPath(true);
        icon.setUrl(imgURL);
    }

    /**
     * Picks the tab to activate on the main page. A public parameter mainpage_tab_key wins if it
     * names an existing item of tabap; otherwise the GPT switch chooses gpt_home_page or
     * tabpageap. Any exception falls back to tabpageap.
     */
    public String getMainPageTabKey(){
        String pageIdToActive = KEY_TABPAGEAP;
        try {
            Object tabKey = SystemParamServiceHelper.getPublicParameter("mainpage_tab_key");
            Tab tab = (Tab)this.getView().getControl("tabap");
            // All five conditions must hold: a non-null and non-blank key, an existing tab control
            // with items, and an item whose key matches exactly.
            if (Objects.nonNull(tabKey) && StringUtils.isNotBlank(tabKey.toString()) && Objects.nonNull(tab) && !CollectionUtils.isEmpty(tab.getItems()) && tab.getItems().stream().anyMatch(a->a.getKey().equals(tabKey.toString()))) {
                pageIdToActive = tabKey.toString();
            } else {
                // This branch returns directly, so the later return is reached only on the
                // parameter path or after an exception.
                Boolean choose = SystemParamConfigUtils.getGPTHomeSwitch();
                return Boolean.TRUE.equals(choose) ? KEY_GPT_HOME_PAGE : KEY_TABPAGEAP;
            }
        } catch (Exception e ) {
            logger.error(e.getMessage());
        }
        return pageIdToActive;
    }

    /**
     * Old-portal first-login handling. Users who qualify for the new portal get the switch tip
     * instead; everyone else sees the homepage guide once, because the first-login flag is cleared
     * before the guide is sent.
     */
    private void firstLoginTip() {
        boolean isFirstOpenNewPortal = isSupportAndFirstOpenNewPortal();
        if (isFirstOpenNewPortal) {
            this.showNewPortalTip();
        } else {
            // 首次登录时显示引导页并更新首次登录标识
            long userId = RequestContext.get().getCurrUserId();
            // The guide is pushed to the client as a showGuide action carrying the six-step guide
            // data.
            IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
            // The flag is updated before the guide is sent, so a failure while building the guide
            // will not make it reappear at the next login.
            Boolean isFirstLogin = UserServiceHelper.isFirstLogin(userId);
            if (isFirstLogin) {
                // 更新首次登录标识
                UserServiceHelper.updateFirstLoginFlag(userId);

                // 获取引导页数据
                Map<String, Object> guideItems = MainPageAbstract.getHomepageGuideData(this.getView());

                // 显示引导页
                proxy.addAction("showGuide", guideItems);
            }
        }
    }

    /**
     * Brand-up mode on the old portal hides every standard header and tab control, hides the
     * search box through metadata, gives the logo a right margin and swaps the normal avatar for
     * the brand-up one.
     */
    private void brandUpHideControl() {
        if (isBrandUp() && !isNewPortal()) {
            getView().setVisible(false, KEY_YZJPORTAL);
            this.getView().setVisible(false, KEY_TABPAGEAP);
            this.getView().setVisible(false, KEY_APPBETA);
            this.getView().setVisible(false, KEY_TABPAGEMESSAGE);
            this.getView().setVisible(false, KEY_NLP_SEARCHING_CTRL);
            this.getView().setVisible(false, KEY_AIS_WEB_XIAO_K);
            this.getView().setVisible(false, KEY_MANAGE_CENTER);
            this.getView().setVisible(false, KEY_CONTACT);
            this.getView().setVisible(false, KEY_APPLICATION_MARKET_ICON);
            this.getView().setVisible(false, APPLICATION_MARKET);
            this.getView().setVisible(false, KEY_MENULISTPANEL);
            this.getView().setVisible(false, KEY_GPT_HOME_PAGE);

            // Visibility of the search box is switched through its vi metadata property, not
            // through setVisible.
            Map<String, Object> prop = new HashMap<>(1);

            prop.put("vi", Boolean.FALSE);
            this.getView().updateControlMetadata(KEY_SEARCHAP, prop);

            // 处理logo
            JSONObject style = new JSONObject();
            // Style map in the metadata form the client expects: s holds style, m holds margin, r
            // is the right margin, here 20px.
            JSONObject margin = new JSONObject();
            margin.put("r", "20px");
            style.put("m", margin);
            Map<String, Object> propMargin = new HashMap<>(1);
            propMargin.put("s", style);
            this.getView().updateControlMetadata(KEY_LOGO, propMargin);

            // The normal avatar is hidden and the brand-up avatar is filled with the current
            // user's image, so only one avatar shows.
            this.getView().setVisible(Boolean.FALSE, "usericon");
            this.getView().setVisible(Boolean.TRUE, USERICONBRANDUP);

            Image icon = this.getControl(USERICONBRANDUP);
            String imgURL = ImageUtil.getCurrentUserAvatarPath(true);
            icon.setUrl(imgURL);
        }
    }

    /**
     * 显示登录ip提示信息
     * @param userId
     */
    private void showLoginIpTipForm(Long userId) {
        // 登录地址发生变化时发送通知提醒
        StringBuilder loginCacheKey = new StringBuilder(RequestContext.get().getAccountId()).append(RequestContext.get().getUserId());
        // The key is login_ip_tip- followed by the account id and user id run together; for
        // account A1 and user 42 it is login_ip_tip-A142.
        String tipFlag = (String) loginCache.get(conbineKey("login_ip_tip", loginCacheKey.toString()));
        this.getView();
        // A notification is sent only when some other process has set a non-blank flag for this
        // account and user.
        if (StringUtils.isNotBlank(tipFlag)) {
            NotificationBody notificationBody = new NotificationBody();
            notificationBody.setAppId("bos");
            notificationBody.setTitle(ResManager.loadKDString("登录提示", "MainPagePlugin_50", BOS_PORTAL_PLUGIN, new Object[0]));
            // The notification id is fixed, and clicking it is handled by LoginIpMessagePlugin
            // with a button to show the login history.
            notificationBody.setNotificationId("1");
            notificationBody.setContent(ResManager.loadKDString("客户端登录地址发生改变，为了保障登录安全，请确保本人操作。", "MainPagePlugin_51",
                    BOS_PORTAL_PLUGIN, new Object[0]));
            notificationBody.setIconType(IconType.Info.toString());

            //查询按钮
            NotificationBody.ButtonInfo detailButton = new NotificationBody.ButtonInfo();
            detailButton.setKey("detail");
            detailButton.setText(ResManager.loadKDString("查询我的登录历史", "MainPagePlugin_52", BOS_PORTAL_PLUGIN, new Object[0]));
            notificationBody.addButtonInfo(detailButton);

            notificationBody.setClickClassName("kd.bos.portal.plugin.LoginIpMessagePlugin");
            NotificationFormInfo notificationFormInfo = new NotificationFormInfo();
            notificationFormInfo.setNotification(notificationBody);
            NotificationServiceHelper.sendNotification(Collections.singletonList(userId.toString()), notificationFormInfo);
        }
        // The flag is deleted whether or not a notification was sent, so each recorded address
        // change produces at most one notice.
        loginCache.remove(conbineKey("login_ip_tip", loginCacheKey.toString()));
    }

    /**
     * 用户固定应用
     * @param userIdStr
     */
    private void openUserFixedApp(String userIdStr) {
        // Opens every app the user pinned, in sortcode order, and records which tabs are pinned.
        // Duplicates, brand-up apps, apps the user may no longer open, portal apps without the
        // portal edition and apps whose metadata is gone are removed from the pin table.
        Long userId = 0L;
        // A non-numeric user id leaves the query on user 0, so no pins are found and the method
        // returns early.
        if (kd.bos.util.StringUtils.isNumeric(userIdStr)) {
            userId = Long.parseLong(userIdStr);
        }
        // 查询出用户固定应用
        QFilter filter = new QFilter("user", "=", userId);
        // Only the bizapp field is loaded, sorted ascending by sortcode, which fixes the opening
        // order of the tabs.
        DynamicObject[] userFixedApps = BusinessDataServiceHelper.load(BOS_PORTAL_USERFIXEDAPP, "bizapp"
                , new QFilter[]{filter}, "sortcode asc");
        if (userFixedApps == null || userFixedApps.length == 0) {
            return;
        }

        List<Map<String, Object>> resultMaps = new ArrayList<>();
        Map<String, Object> map = null;
        String mainpageId = this.getView().getPageId();
        // 获得用户有权限的应用列表
        Set<String> hasPerAppNumbers = null;
        // If the permission lookup fails, the set stays null and every app skips the permission
        // check below.
        try {
            PortalUsableFuncUtil portalUtil = new PortalUsableFuncUtil(logger, this.getView());
            hasPerAppNumbers = portalUtil.getUserHasPerAppNumbers();
        } catch (Exception exception) {
            logger.info("获取有权限应用异常，原因：", exception.getMessage());
        }
        // 循环打开
        List<String> unlockApps = new ArrayList<>();
        // Tracks app numbers already seen, so a second row for the same app is deleted by its id
        // right away.
        List<String> fixApps = new ArrayList<>();
        for (DynamicObject userFixedApp : userFixedApps) {
            String appNum = userFixedApp.getString("bizapp");
            if (fixApps.contains(appNum)) {
                DeleteServiceHelper.delete(BOS_PORTAL_USERFIXEDAPP, new QFilter[]{new QFilter("id", "=", userFixedApp.getPkValue())});
                continue;
            } else {
                fixApps.add(appNum);
            }
            // Brand-up apps are never kept pinned on the normal portal; they are queued for the
            // batch delete.
            if (BrandUpEnum.getAllAppNumbers() != null && BrandUpEnum.getAllAppNumbers().contains(appNum)){
                // 标品应用不保留固定
                unlockApps.add(appNum);
                continue;
            }
            // 没有打开应用权限直接删除
            if (hasPerAppNumbers != null && hasPerAppNumbers.size() > 0) {
                // The permission filter applies only when the set is non-empty, so an empty set
                // lets every app through.
                if (!hasPerAppNumbers.contains(appNum)) {
                    unlockApps.add(appNum);
                    continue;
                }
            }

            // 直接打开
            if ("manage".equals(appNum) || "contact".equals(appNum)) {
                // The management and contacts apps open as portal tabs when the portal edition is
                // started; otherwise their pins are removed.
                boolean startPortal = YZJSpecialEditionUtils.isStartPortal();
                if (!startPortal) {
                    unlockApps.add(appNum);
                    continue;
                } else {
                    this.openYzjPortal(appNum, this.getView());
                }

            } else {
                // Each other app opens through OpenPageUtils with its name and home form;
                // noSwitchFocus leaves focus with the portal, and openUserFixedApp tells the
                // opener this is a pinned reopen.
                try {
                    Map<String, Object> formShowCustomMap = new HashMap<>();
                    formShowCustomMap.put("view", this.getView());
                    AppInfo app = AppMetadataCache.getAppInfo(appNum);
                    formShowCustomMap.put("appname", app.getName().getLocaleValue());
                    formShowCustomMap.put("appmainnumber", app.getHomeNum());
                    //由门户统一切换焦点
                    formShowCustomMap.put("noSwitchFocus", "true");
                    //加载首页，固定应用特殊处理
                    formShowCustomMap.put("openUserFixedApp", "true");
                    // Clears message display on the main view's show parameter before each app is
                    // opened.
                    this.getView().getFormShowParameter().setCustomParam("showMessage", "false");
                    OpenPageUtils.openApp(appNum, null, formShowCustomMap, this.getView());
                } catch (KDException ke) {
                    // A KDException is taken to mean the app's metadata is gone, so its pin is
                    // removed too.
                    logger.info("MainPagePlugin----openUserFixedApp----AppMetadata is null");
                    // 可能是APP被删除，此处也需要删除用户锁定
                    unlockApps.add(appNum);
                    continue;
                } catch (Exception e) {
                    // Other failures skip the app but keep its pin, so it is tried again on the
                    // next load.
                    logger.error("openUserFixedApp error", e);
                    continue;
                }
            }

            // 记录已打开的固定应用
            if (StringUtils.isNotBlank(appNum)) {
                // Tab id is app number plus main page id; with app fi and page id rootabc it is
                // firootabc, which userFixedApp later splits at "root" to get fi back.
                map = new HashMap<>();
                map.put("fixed", Boolean.TRUE);
                String appPageId = appNum + mainpageId;
                map.put("pageId", appPageId);
                map.put("success", Boolean.TRUE);
                resultMaps.add(map);
            }
        }

        // One delete removes every unlocked pin for this user, matched by app number, after the
        // loop.
        if (!CollectionUtils.isEmpty(unlockApps)) {
            DeleteServiceHelper.delete(BOS_PORTAL_USERFIXEDAPP, new QFilter[] { new QFilter("user", "=", userId)
                    , new QFilter("bizapp", "in", unlockApps)});
        }
        // Sends pinned markers for the apps that opened so the tab bar shows them as pinned.
        Tab homepageTab = (Tab) this.getView().getControl("homepagetabap");
        homepageTab.setHomePageTabFixed(resultMaps);
    }

    /**
     * 标品专用，用于打开对应的应用
     */
    private void openUserBrandUpFixedApp(String appNum) {
        //获取appNumber对应的Number
        List<String> appNums = BrandUpEnum.getAppNumbers(appNum);
        // The requested key must map to a brand-up app list, otherwise nothing opens.
        if (StringUtils.isBlank(appNum) || appNums == null) {
            return;
        }
        // 判断是否有打开对应的应用的权限
        PortalUsableFuncUtil portalUtil = new PortalUsableFuncUtil(logger, this.getView());
        // With no permitted apps at all, the user sees a no-permission message naming the
        // requested key.
        Set<String> resultApps = portalUtil.getUserHasPerAppNumbers();
        if (resultApps == null || resultApps.isEmpty()) {
            this.getView().showMessage(String.format(
                    ResManager.loadKDString("无%1$s的应用权限。", "OpenPageUtils_2", BOS_PORTAL_PLUGIN, new Object[0]),appNum));
            return;
        }
        // 过滤出有应用权限的appNumber
        Iterator<String> iterator = appNums.iterator();
        // Removes from the mapped list every app the user may not open, through the iterator so
        // removal during the loop is allowed.
        while (iterator.hasNext()) {
            String item = iterator.next();
            boolean isExist = resultApps.stream()
                    .anyMatch(a -> a.equals(item));
            if (!isExist) {
                iterator.remove();
            }
        }
        // If filtering leaves nothing, the same no-permission message is shown.
        if (CollectionUtils.isEmpty(appNums)) {
            this.getView().showMessage(String.format(
                    ResManager.loadKDString("无%1$s的应用权限。", "OpenPageUtils_2", BOS_PORTAL_PLUGIN, new Object[0]), appNum));
            return;
        }
        // 打开应用
        List<Map<String, Object>> resultMaps = new ArrayList<>();
        Map<String, Object> map = null;
        String mainpageId = this.getView().getPageId();
        // Each permitted app opens with focus left to the portal; a failure skips that app and
        // opens the rest.
        for (String appNumItem : appNums) {
            try {
                Map<String, Object> formShowCustomMap = new HashMap<>();
                formShowCustomMap.put("view", this.getView());
                AppInfo app = AppMetadataCache.getAppInfo(appNumItem);
                formShowCustomMap.put("appname", app.getName().getLocaleValue());
                formShowCustomMap.put("appmainnumber", app.getHomeNum());
                //由门户统一切换焦点
                formShowCustomMap.put("noSwitchFocus", "true");
                OpenPageUtils.openApp(appNumItem, null, formShowCustomMap, this.getView());
            } catch (Exception e) {
                // Any failure, not only missing metadata, lands here and skips the app.
                logger.error("MainPagePlugin----openUserFixedApp----AppMetadata is null");
                continue;
            }

            // 记录已打开的固定应用
            if (StringUtils.isNotBlank(appNum)) {
                // appNum is known to be non-blank at this point, so every app that opened gets a
                // pinned marker keyed by its own number plus the main page id.
                map = new HashMap<>();
                map.put("fixed", Boolean.TRUE);
                String appPageId = appNumItem + mainpageId;
                map.put("pageId", appPageId);
                resultMaps.add(map);
            }
        }
        // 顶部页签 设置固定应用Icon
        Tab homepageTab = (Tab) this.getView().getControl("homepagetabap");
        // Brand-up markers carry only fixed and pageId, with no success flag.
        homepageTab.setHomePageTabFixed(resultMaps);
    }
    /**
     * 切换所属组织
     */
    private void switchOrgByLoginOrgNumber() {
        // 获取登录传递过来的登录组织编码，如果为空，获取权限组织，如果不存在，获取默认组织
        String loginOrgNumber = RequestContext.get().getLoginOrg();
        // A blank login number goes to switchPermissionOrg, which keeps or resets the cached login
        // organization.
        if (StringUtils.isBlank(loginOrgNumber)) {
            // 获取权限组织
            this.switchPermissionOrg();
            return;
        }

        // 清空缓存的登录组织编码
        SessionManager.editLoginOrgSession("");
        // The session value is cleared first, so the number is applied once even if the lookup
        // below fails.
        QFilter numberFilter = new QFilter("number", "=", loginOrgNumber);
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        QFilter[] qFilters = {numberFilter, enableFilter};
        // Only an enabled organization with exactly this number qualifies; a disabled one is
        // reported as not existing.
        DynamicObject orgObj = BusinessDataServiceHelper.loadSingleFromCache("bos_org","id,name", qFilters);
        if (orgObj == null) {
            this.getView().showTipNotification(String
                    .format(ResManager.loadKDString("设置用户当前组织失败：[%1$s] 组织不存在", "MainPagePlugin_22", BOS_PORTAL_PLUGIN, new Object[0]), loginOrgNumber));
            return;
        }
        long orgId = orgObj.getLong("id");
        String orgName = orgObj.getString("name");
        HasPermOrgResult hasPermOrgResult = this.getUserPermissionOrg();
        // Users with permission for all organizations may switch to any of them; others need the
        // id in their permitted set.
        if (hasPermOrgResult.hasAllOrgPerm() || hasPermOrgResult.getHasPermOrgs().contains(orgId)) {
            logger.debug(String.format("成功切换当前组织为：[%s] %s", orgId, orgName));
            // 切换到组织
            UserServiceHelper.switchUserDefaultOrg(orgId);
        } else {
            // The failure tip names the organization, not the number.
            this.getView().showTipNotification(String.format(ResManager.loadKDString("设置用户当前组织失败：[%1$s] 无组织权限", "MainPagePlugin_23",
                    BOS_PORTAL_PLUGIN, new Object[0]), orgName));
        }
    }


    /**
     * 获取登录用户权限组织，如果多个，获取其中一个
     *
     */
    private void switchPermissionOrg() {
        // If the permission cache can supply a new login organization it is used as is; otherwise
        // the cache is reset to the current request organization.
        String strCurUserId = RequestContext.get().getUserId();
        Long newOrgId = UserHasPermOrgCache.processChangeLoginOrg(strCurUserId, null);
        if(newOrgId != null) {
            return;
        }
        long orgId = RequestContext.get().getOrgId();
        UserHasPermOrgCache.resetHasPermLoginOrg(Long.parseLong(strCurUserId), orgId);
    }

    /**
     * 获取当前登录用户的权限组织
     * @return
     */
    private HasPermOrgResult getUserPermissionOrg() {
        // Assumes the request user id is numeric; Long.parseLong throws otherwise.
        long lUserId = Long.parseLong(RequestContext.get().getUserId());
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getUserHasPermOrgs(lUserId);
        if (hasPermOrgResult.hasAllOrgPerm()) {
            return hasPermOrgResult;
        }
        return hasPermOrgResult;
    }

    /**
     * 更新当前用户的消息角标数
     */
    private void showUserInfo() {
        // Refreshes the message badge count for the current user on a pool thread, from the
        // personalInfo callback.
        String userIdStr = RequestContext.get().getUserId();
        List<Long> userIds=new ArrayList<>();
        userIds.add(Long.parseLong(userIdStr));
        ThreadPools.executeOnce("MainPagePlugin-updateBadgeCount",() -> MessageCenterServiceHelper.updateBadgeCount(userIds));
    }

    /**
     * 头部图标切换事件
     *
     * @param evt 单击事件
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void click(EventObject evt) {
        // Dispatches header clicks by control key. The map o is reused as the argument of
        // whichever showSlideBill action is sent.
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
        Map o = new HashMap<>(1);
        switch (key) {
            // 消息
            case "taskandmsg":
                // Fills a collection record for the message icon with form, project, store, event
                // name and time.
                DataCollect data = new DataCollect();
                data.setFormId("pc_main_console");
                data.setBillformId("pc_main_console");
                data.setProjectId("main");
                data.setStoreId("taskandmsg");
                data.setEventName("保存");
                data.setCreatTime(new Date());

                // Takes the value of the first entry in the license product info as instance
                // number; with a null or empty map it stays empty.
                String instanceCode = "";
                Map<String, String> map = LicenseServiceHelper.getProductInfo();
                if (map != null && map.size() > 0) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        if (StringUtils.isBlank(instanceCode)) {
                            instanceCode = entry.getValue();
                            break;
                        }
                    }
                }
                data.setInstanceNum(instanceCode);

                Map<String, String> cusMap = new HashMap<>();
                cusMap.put("test", "test");
                cusMap.put("testName" + RequestContext.get().getUserId(), "testName" + RequestContext.get().getUserId());
                cusMap.put("testData" + RequestContext.get().getUserId(), "testData" + RequestContext.get().getUserId());
                data.setCusData(cusMap);

                // Opens the task and message list as a slide bill through the client proxy.
                o.put("formId", "bos_portal_taskandmsg");
                proxy.addAction("showSlideBill", o);
                break;
            // 个人设置
            case USERICONBRANDUP:
                // Only the brand-up avatar opens personal settings here; the normal avatar key is
                // handled by the subclass.
                showPersonInformationFrom();
                break;
            case "homepagetabap":
                // Tab-bar clicks carry pin or unpin parameters; userFixedApp reads them from the
                // click event.
                userFixedApp(evt);
                break;
            // 应用市场
            case APPLICATION_MARKET:
            case KEY_APPLICATION_MARKET_ICON:
                // Both market icons open the app market in the browser through the client openUrl
                // action.
                proxy.addAction("openUrl", "https://appmarket.example/");
                break;
            case KEY_MENULISTPANEL:
            case KEY_LOGO:
                // On the new portal a logo or menu panel click activates the configured home tab;
                // on the old portal it reloads index.html only in brand-up mode.
                if (this.isNewPortal()) {
                    clickLogo();
                } else {
                    if (isBrandUp()) {
                        this.getView().openUrl("index.html");
                    }
                }
                break;
            case KEY_MYMARKSAPP:
                o.put("formId", "bos_portal_myapp_new");
                proxy.addAction("showSlideBill", o);
                break;
            case "menulisticon":
                // Opens the marked menu list as a slide bill and flips the icon font to the
                // collapse arrow.
                o.put("formId", "portal_usermarkedmenulist");
                proxy.addAction("showSlideBill", o);
                Vector vector = this.getControl("menulisticon");
                vector.setFontClass("kdfont kdfont-shangla");
                break;
            // Management centre and contacts open as embedded portal tabs under fixed app ids.
            case MANAGE_CENTER:
                // 管理中心 yzjAppId = manage
                openYzjPortal(YZJMCAPPID, this.getView());
                break;
            case CONTACT:
                openYzjPortal(YZJCONTACTAPPID, this.getView());
                break;
            default:
                break;
        }
    }
    /**
     * Activates the home tab named by HomePageParameter if tabap has an item with that key;
     * otherwise, and on any exception, nothing changes.
     */
    private void clickLogo() {
        try {
            String pageIdToActive = HomePageParameter.getHomePageId();
            Tab tab = (Tab)this.getView().getControl("tabap");
            if (Objects.isNull(tab) ||  CollectionUtils.isEmpty(tab.getItems()) || !tab.getItems().stream().anyMatch(a->a.getKey().equals(pageIdToActive))) {
                return;
            }
            tab.activeTab(pageIdToActive);
        } catch (Exception e) {
            logger.error(e.getMessage());
            return;
        }
    }
    /**
     * 打开个人设置弹窗
     */
    private void showPersonInformationFrom() {

        // Opens personal settings as a modal and passes the current organization name and id when
        // getOrgInfo finds one.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_personalsettings");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The first call fills the page cache, so the two calls in the condition below return the
        // cached values.
        Map orgInfo = this.getOrgInfo();
        if (this.getOrgInfo() != null && this.getOrgInfo().size()>0) {
            parameter.setCustomParam("orgName", orgInfo.get("orgName"));
            parameter.setCustomParam("org", orgInfo.get("org"));
        }

        // 回调监听
        CloseCallBack closeCallBack = new CloseCallBack(this, "personInfo");
        // The personInfo action id is matched in closedCallBack, which updates the avatar from the
        // returned map.
        parameter.setCloseCallBack(closeCallBack);

        this.getView().showForm(parameter);
    }
    private Map<String, Object> getOrgInfo() {
        // Returns the organization name and id to show. Cached values win; otherwise the
        // permission cache is asked and then the login organization, and the second lookup
        // overwrites the first when both resolve.
        Map<String, Object> result = new HashMap<>();
        // 如果缓存中有组织，就不再通过组织取数
        if (StringUtils.isNotBlank(this.getPageCache().get("orgName")) && StringUtils.isNotBlank(this.getPageCache().get("org"))) {
            result.put("orgName", this.getPageCache().get("orgName"));
            result.put("org", this.getPageCache().get("org"));
            return result;
        }
        // The request user id is assumed numeric, because it is parsed with Long.parseLong below.
        String userId = RequestContext.get().getUserId();
        // 是否单组织模式
        boolean isSingOrg = OrgUnitServiceHelper.getOrgmanageMode() == 1;
        // 获取界面默认显示的组织
        Long newOrgId = UserHasPermOrgCache.processChangeLoginOrg(String.valueOf(userId), null);
        // Zero counts as no organization, just like null.
        if (newOrgId != null && !newOrgId.equals(0L)) {
            DynamicObject orgObj = BusinessDataServiceHelper.loadSingleFromCache(newOrgId,"bos_org", "name");
            if (orgObj != null) {
                result.put("orgName", orgObj.getLocaleString("name").getLocaleValue());
                result.put("org", orgObj.getPkValue().toString());
                this.getPageCache().put("orgName", orgObj.getLocaleString("name").getLocaleValue());
                this.getPageCache().put("org", orgObj.getPkValue().toString());
            }
        }
        // 获取当前登录的默认组织
        long curLoginOrgId = RequestContext.get().getOrgId();
        // A null result from the reset with a non-zero login organization falls back to that login
        // organization; with organization 0 and a null reset the map stays as filled so far.
        newOrgId = UserHasPermOrgCache.resetHasPermLoginOrg(Long.parseLong(userId), curLoginOrgId);
        if (newOrgId == null && curLoginOrgId != 0L) {
            newOrgId = curLoginOrgId;
        }
        // The loaded organization name and id are both returned and cached, so later calls skip
        // these lookups.
        if (newOrgId != null && !newOrgId.equals(0L)) {
            DynamicObject orgObj = BusinessDataServiceHelper.loadSingleFromCache(newOrgId, "bos_org", "name");
            if (orgObj != null) {
                result.put("orgName", orgObj.getLocaleString("name").getLocaleValue());
                result.put("org", orgObj.getPkValue().toString());
                this.getPageCache().put("orgName", orgObj.getLocaleString("name").getLocaleValue());
                this.getPageCache().put("org", orgObj.getPkValue().toString());
            }
        }
        return result;
    }
    /**
     * Brand-up mode means the appNumber custom parameter is set and maps to a brand-up app list.
     */
    private boolean isBrandUp() {
        String appNumber = (String) this.getView().getFormShowParameter().getCustomParam("appNumber");
        return StringUtils.isNotBlank(appNumber) && BrandUpEnum.getAppNumbers(appNumber) != null;
    }

    /**
     * 打开云之家门户
     * @param yzjAppid
     * @param view
     */
    private void openYzjPortal(String yzjAppid, IFormView view) {
        // Opens the portal tab with an empty caption; openYzjPortal replaces it for the two known
        // app ids.
        openYzjPortal(yzjAppid, "", view);
    }

    /**
     * 打开云之家门户
     *
     * @param yzjAppid
     * @param view
     */
    private void openYzjPortal(String yzjAppid, String showTitle, IFormView view) {
        // 1. 判断此云之家门户是否已经打开，如果打开则直接显示
        String pageId = YZJ_APP_ID_ + yzjAppid + view.getPageId();
        // One tab per portal app: the page id is the prefix, the app id and the main page id, so
        // an already open tab is only reactivated.
        IFormView childView = (IFormView)view.getViewNoPlugin(pageId);
        if (childView != null) {
            childView.activate();
            view.sendFormAction(childView);
            return;
        }

        // 2. 添加数量限制
        IPageCache homepagePageCache = (IPageCache)view.getService(IPageCache.class);
        // Count of open home tabs from the home page's cache, taken as 3 when none has been stored
        // yet.
        String homepage_tabap_count = homepagePageCache.get("homepage_tabap_count");
        int count = homepage_tabap_count == null ? 3 : Integer.parseInt(homepage_tabap_count);
        // Starting from 3, the check at 13 allows ten more tabs, which matches the limit in the
        // message.
        if (count >= 13) {
            view.showMessage(ResManager.loadKDString("最多只能同时打开10个应用。", "OpenPageUtils_3", BOS_PORTAL_PLUGIN, new Object[0]));
            view.sendFormAction(view);
            return;
        }

        // 3. 根据appId获取url
        String yzjUrl = "";
        // If the URL cannot be built, the error is logged and the form still opens with an empty
        // yzjurl.
        try {
            yzjUrl = BaseYZJPlugin.getYzjUrlByUrlParams(yzjAppid);
        } catch (Exception e) {
            logger.error("MainPagePlugin--showYzjPortal--error:" + e);
        }

        // 4. 显示云之家网页, 因为一个应用对应一个页面，所以需要传递不同的pageId。
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("bos_yzjportal");

        // Known app ids get fixed localized captions; any other id keeps the caption the caller
        // passed.
        if (YZJMCAPPID.equals(yzjAppid)) {
            showTitle = ResManager.loadKDString("管理中心", "MainPagePlugin_39", BOS_PORTAL_PLUGIN, new Object[0]);
        } else if (YZJCONTACTAPPID.equals(yzjAppid)) {
            showTitle = ResManager.loadKDString("通讯录", "MainPagePlugin_40", BOS_PORTAL_PLUGIN, new Object[0]);
        }
        fsp.setCaption(showTitle);
        fsp.getOpenStyle().setTargetKey("tabap");
        // Opens as a new tab page inside tabap with the default application icon.
        fsp.getOpenStyle().setShowType(ShowType.NewTabPage);
        fsp.setCustomParam("yzjurl", yzjUrl);
        fsp.setCustomParam("appImageUrl", MainPageAbstract.DEFAULT_ICONURL);
        //区分不同应用，使得用户无法打开某个应用时，其它应用还能同时使用
        fsp.setPageId(pageId);
        // Marks the form as permitted so the show call does not run its own rights check.
        fsp.setHasRight(true);
        view.showForm(fsp);
        // 5. 检查是否打开成功，并更新数量
        childView = (IFormView)view.getViewNoPlugin(pageId);
        // The counter rises only when the new view is found registered under its page id
        // afterwards.
        if (childView != null) {
            homepagePageCache.put("homepage_tabap_count", ++count + "");
        }
    }
    /**
     * 桌面应用页签的固定与取消固定
     *
     * @param evt
     */
    private void userFixedApp(EventObject evt) {

        // Brand-up mode on the old portal ignores pin and unpin clicks.
        if (!this.isNewPortal() && isBrandUp()) {
            return;
        }

        // Only a ClickEvent carries the parameter map; any other event type is ignored.
        if (!(evt instanceof ClickEvent)) {
            return;
        }

        ClickEvent clickEvent = (ClickEvent) evt;
        // The client sends fixed plus either pageId for one tab or pageIds for a batch; an empty
        // map ends here.
        Map<String, Object> paramsMap = clickEvent.getParamsMap();
        if (paramsMap == null || paramsMap.isEmpty()) {
            return;
        }

        Tab homepageTab = this.getControl("homepagetabap");
        List<Map<String, Object>> resultMaps = new ArrayList<>();
        // The fixed value is unboxed directly, so the client must always send it.
        boolean fixed = (boolean) paramsMap.get("fixed");
        Object pageIdObj = paramsMap.get("pageId");
        Object pageIds = paramsMap.get("pageIds");

        // The single path answers with setHomePageTabFixed, while the batch path answers with
        // setTabOrder.
        if (pageIdObj != null) {
            String pageId = pageIdObj.toString();
            String appId = null;
            // The app number is the part of the page id before "root"; for firootabc it is fi. A
            // page id without "root" yields a null app number.
            if (StringUtils.isNotBlank(pageId) && pageId.contains("root")) {
                appId = pageId.substring(0, pageId.indexOf("root"));
            }
            List<String> appNumList = new ArrayList<>();
            appNumList.add(appId);
            boolean isSuccess = doUserFixedAppBatch(fixed, appNumList);
            paramsMap.put("success", isSuccess);
            resultMaps.add(paramsMap);
            // The success flag is put into the client's own parameter map and sent back so the tab
            // shows the real outcome.
            homepageTab.setHomePageTabFixed(resultMaps);
        } else if (pageIds != null) {
            List<String> pageIdList = new ArrayList<>();
            if (pageIds != null) {
                pageIdList = (List<String>) pageIds;
            }
            List<String> appNumList = new ArrayList<>();
            // A page id without "root" makes substring throw; the error is logged and only that
            // entry is skipped.
            pageIdList.forEach((pageId) -> {
                try {
                    String appId = pageId.substring(0, pageId.indexOf("root"));
                    appNumList.add(appId);
                } catch (Exception e) {
                    logger.error(e);
                }
            });
            // If no page id could be split, nothing is changed and no reply is sent.
            if (appNumList.isEmpty()) {
                return;
            }
            boolean isSuccess = doUserFixedAppBatch(fixed, appNumList);
            paramsMap.put("success", isSuccess);
            resultMaps.add(paramsMap);
            IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
            proxy.invokeControlMethod("homepagetabap", "setTabOrder", new Object[]{resultMaps});
        }
    }
    /**
     * Pins or unpins apps for the current user. Pinning keeps existing pins first, appends the
     * requested apps, renumbers sortcode from zero and saves in one transaction; unpinning deletes
     * the matching rows.
     */
    private boolean doUserFixedAppBatch(boolean fixed, List<String> appNumList) {

        long userId = RequestContext.get().getCurrUserId();
        // 锁定应用
        if (fixed) {
            // A single app that cannot be pinned rejects the whole batch with a tip.
            if (!checkAppCanFixed(appNumList)) {
                this.getView().showTipNotification(ResManager.loadKDString("该应用不支持固定。", "MainPagePlugin_54", BOS_PORTAL_PLUGIN, new Object[0]));
                return false;
            }
            // 查询出用户固定应用
            QFilter filter = new QFilter("user", "=", userId);
            // Existing pins are loaded in sortcode order so their relative order survives
            // renumbering.
            DynamicObject[] userFixedApps = BusinessDataServiceHelper.load(BOS_PORTAL_USERFIXEDAPP, "id, user, bizapp, sortcode"
                    , new QFilter[]{filter}, "sortcode asc");
            // 把原有未被操作的固定应用也加上
            List<String> oldAppNums = new ArrayList<>(10);
            for (DynamicObject userFixedApp : userFixedApps) {
                String appNum = userFixedApp.getString("bizapp");
                if (!appNumList.contains(appNum)) {
                    oldAppNums.add(appNum);
                }
            }
            // 重新排序，传过来的应用排在原有应用之后
            oldAppNums.addAll(appNumList);
            // Pins a, b, c plus request b, d give a, c, b, d, so the codes are a=0, c=1, b=2, d=3
            // and b moves to the end.
            Map<String, Integer> appNumMap = new HashMap<>(16);
            for (int i = 0; i < oldAppNums.size(); i++) {
                appNumMap.put(oldAppNums.get(i), i);
            }
            // 锁定数量限制
            if (oldAppNums.size() > 10) {
                // The limit is checked on the combined list, so ten existing pins plus one new
                // app, eleven in all, is refused before anything is saved.
                this.getView().showMessage(ResManager.loadKDString("最多固定10个应用。", "MainPagePlugin_53", BOS_PORTAL_PLUGIN, new Object[0]));
                return false;
            }
            // Both saves run in one required transaction, so a failure rolls back the renumbering
            // together with the inserts.
            try (TXHandle h = TX.required()) {
                try {
                    // 更新已有固定应用的排序
                    for (DynamicObject userFixedApp : userFixedApps) {
                        String appNum = userFixedApp.getString("bizapp");
                        // Removing each existing app from the map leaves only the new apps, which
                        // the next block inserts.
                        Integer i = appNumMap.remove(appNum);
                        userFixedApp.set("sortcode", i);
                    }
                    // Existing rows are saved with their new sortcode before new rows are created.
                    SaveServiceHelper.save(userFixedApps);
                    // 再处理新应用的值
                    if (!appNumMap.isEmpty()) {
                        // New rows get user, app number and the sort position computed above.
                        List<DynamicObject> fixedApps = new ArrayList<>();
                        appNumMap.forEach((appNum, sort) -> {
                            DynamicObject userFixedApp = BusinessDataServiceHelper.newDynamicObject(BOS_PORTAL_USERFIXEDAPP);
                            userFixedApp.set("user", userId);
                            userFixedApp.set("bizapp", appNum);
                            userFixedApp.set("sortcode", sort);
                            fixedApps.add(userFixedApp);
                        });
                        SaveServiceHelper.save(fixedApps.toArray(new DynamicObject[0]));
                    }
                } catch (Exception e) {
                    logger.error("锁定应用失败！", e);
                    // The rollback is marked before returning false, so no partial order is
                    // committed.
                    h.markRollback();
                    return false;
                }
            }

        } else { // 解锁应用
            // Unpinning deletes this user's rows for every listed app and always reports success.
            DeleteServiceHelper.delete(BOS_PORTAL_USERFIXEDAPP, new QFilter[]{new QFilter("user", "=", userId),
                    new QFilter("bizapp", "in", appNumList)});
        }
        return true;
    }

    /**
     * Returns false if any app is a brand-up app, or is a portal-prefixed app with no metadata or
     * whose lookup throws. Other apps pass without a metadata check.
     */
    private boolean checkAppCanFixed(List<String> appNumList) {
        List<String> brandUpNum = BrandUpEnum.getAllAppNumbers(false);
        // When the brand-up list is null, every app is allowed and the portal check is skipped
        // too.
        if (brandUpNum == null) {
            return true;
        }

        for (String appNum : appNumList) {
            if (brandUpNum.contains(appNum)) {
                return false;
            }
            try {
                // Only app numbers starting with the portal prefix need existing metadata.
                if (!appNum.startsWith(YZJ_APP_ID_)) {
                    continue;
                }
                AppInfo appInfo = AppMetadataCache.getAppInfo(appNum);
                if (appInfo != null) {
                    continue;
                }
                return false;
            }catch (Exception e) {
                logger.error("getAppInfo error, appNum:" + appNum, e);
                return false;
            }
        }

        return true;
    }

    public void TimerElapsed(TimerElapsedArgs e) {
        //执行AI智能配置
        excuteAICommand();
    }

    /**
     * AI智能配置的执行方法
     */
    public void excuteAICommand() {

    }

    /**
     * Handles search result rows and float-menu items. An app row opens the app; a form row
     * resolves the app and menu, then opens that menu's form inside its app.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        if (evt.getSource() instanceof Search) {
            Map<String, Object> searchMap = evt.getParamsMap();
            if (searchMap != null) {
                Object typeObj = searchMap.get("type");
                if ("app".equals(typeObj)) {
                    // The app opens before its metadata is checked; on the new portal a missing
                    // app then shows a tip and its id is not recorded.
                    OpenPageUtils.openApp((String)searchMap.get("id"), null, null, this.getView());
                    // 新门户中记录当前应用
                    if (this.isNewPortal()) {
                        Object appNum = searchMap.get("id");

                        if (appNum != null) {
                            AppInfo app = AppMetadataCache.getAppInfo(appNum.toString());
                            if (app == null) {
                                this.getView().showTipNotification(ResManager.loadKDString("没有对应的应用", "MainPagePlugin_24", BOS_PORTAL_PLUGIN, new Object[0]));
                                return;
                            }
                            MyCurrentAppUtil.putMyCurrentAppCache(app.getId());
                        }
                    }
                }
                // Form rows carry the app number in subId and the menu item id in id.
                if ("form".equals(typeObj)) {
                    String appId = (String)searchMap.get("subId");
                    String menuItemId = (String)searchMap.get("id");
                    // 调用应用服务查询appinfo
                    AppInfo app = AppMetadataCache.getAppInfo(appId);
                    // Each missing piece gets its own tip: the app, the menu, or a blank home form
                    // or menu form.
                    if (app == null) {
                        this.getView().showTipNotification(ResManager.loadKDString("没有对应的应用", "MainPagePlugin_24", BOS_PORTAL_PLUGIN, new Object[0]));
                        return;
                    }
                    // 调用菜单服务查询menuItemInfo
                    AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(appId, menuItemId);
                    if (menu == null) {
                        this.getView().showTipNotification(ResManager.loadKDString("没有对应的菜单", "MainPagePlugin_25", BOS_PORTAL_PLUGIN, new Object[0]));
                        return;
                    }

                    // Both the app home form and the menu form are needed, because openApp uses
                    // the home form as container and the menu form as content.
                    String appHomeNum = app.getHomeNum();
                    String menuFormId = menu.getFormId();
                    if (StringUtils.isBlank(appHomeNum) || StringUtils.isBlank(menuFormId)) {
                        this.getView().showTipNotification(ResManager.loadKDString("没有对应的表单页面", "MainPagePlugin_26", BOS_PORTAL_PLUGIN, new Object[0]));
                        return;
                    }
                    String appName = app.getName().getLocaleValue();
                    Map<String, Object> map = new HashMap<>();
                    map.put("view", this.getView());
                    map.put("appname", appName);
                    map.put("appmainnumber", appHomeNum);
                    map.put("formnumber", menuFormId);
                    map.put("parametertype", menu.getParamType());
                    map.put("parameter", menu.getParams());
                    map.put("menuname", menu.getName().getLocaleValue());
                    // The menu parameters and their type go to the opener unchanged, so menus with
                    // parameters open the same as from the app menu.
                    OpenPageUtils.openApp(app.getNumber(), menuItemId, map, this.getView());
                    /**
                     * 首页记录时打开的表单也记录
                     */
                    if (this.isNewPortal()) {
                        MyCurrentAppUtil.putMyCurrentAppCache(app.getId());
                    }
                }
            }
        }

        // Float-menu keys are compared without case and checked for every item event, search rows
        // included.
        if ("mbChangeTeam".equalsIgnoreCase(evt.getItemKey())) {
            this.showSwitchTenant();
        }
        if ("mbChangeOrg".equalsIgnoreCase(evt.getItemKey())) {
            this.showSwitchOrg();
        }
        if ("mbexit".equalsIgnoreCase(evt.getItemKey())) {
            logOff();
        }
    }
    /*
     * 退出登录
     */
    public void logOff() {
        // Sends the browser to the logout endpoint with openStyle 0 through the client openUrl
        // action.
        IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
        Map<String, String> mpURL = new HashMap<>();
        mpURL.put("url", "auth/logout.do");
        mpURL.put("openStyle", "0");
        proxy.addAction("openUrl", mpURL);
    }

    /*
     * 退出登录，带着需要重定向的URL
     */
    public void logOff(String redirect) {
        // A blank redirect falls back to the plain logout.
        if (StringUtils.isBlank(redirect)) {
            logOff();
            return;
        }
        IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
        Map<String, String> mpURL = new HashMap<String, String>();

        // The redirect is appended to the query string as given, without encoding.
        mpURL.put("url", "auth/logout.do?redirect=" + redirect);
        mpURL.put("openStyle", "0");
        proxy.addAction("openUrl", mpURL);
    }
    /**
     * AI退出登录
     * @param redirectURI redirect_uri
     */
    @SuppressWarnings("unused")
    private void AILogoff(String redirectURI) {
        // Delegates to logOff with a redirect, so a blank URI becomes a plain logout.
        logOff(redirectURI);
    }

    /**
     * 弹窗关闭处理事件
     *
     * @param evt 单击事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Only non-null Map results are handled, and only the personInfo action updates anything.
        String key = evt.getActionId();
        Object returnData = evt.getReturnData();
        if (returnData == null) {
            return;
        }

        if (returnData instanceof Map) {  // 弹窗的返回值是Map类型
            Map<String, Object> map = (Map<String, Object>) returnData;
            if ("personInfo".equals(key)) {
                updateUserImage(map);
            }
        }
    }

    /**
     * Uses the returned userImage path, turned into a full URL, or the current avatar path when
     * none is returned, and refreshes the brand-up avatar control.
     */
    private void updateUserImage(Map<String, Object> map) {
        Object userImage = map.get("userImage");
        logger.info("MainPageAbstract--updateUserImage--userImage:" + userImage);
        String image;
        if (userImage == null) {
            image = ImageUtil.getCurrentUserAvatarPath(true);
        } else {
            //增加相对路径处理
            image = ImageUtil.getFullImageUrl(userImage.toString());
        }
        Image icon = this.getControl(USERICONBRANDUP);
        icon.setUrl(image);
        this.getView().updateView(USERICONBRANDUP);
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        // The floating menu shows only while the tabpageap tab is active.
        String appPageId = evt.getTabKey();

        String appbetaOpened = this.getPageCache().get("appbetaopened");
        //不是工作台不显示悬浮按钮
        this.getView().setVisible("tabpageap".equals(appPageId), "floatmenu");

        /**
         * 记录点击的页签，首页使用
         */
        if (this.isNewPortal()) {
            // On the new portal the selected tab's app is recorded as the current app.
            recordMyCurrentApp(appPageId);
        }
        String pageId = this.getView().getPageId();
        // App tabs are keyed app number plus main page id, so removing the page id recovers the
        // number: firootabc with page id rootabc gives fi.
        if (appPageId.contains(pageId)) {
            String appNum = appPageId.replace(pageId, "");
            // Activity messages for that app are loaded in the background.
            PortalMessageUtils.showActivityMessageAsync(pageId, appNum);
        }
    }

    /**
     * 记录点击页签对应的应用
     * @param key
     */
    private void recordMyCurrentApp(String key) {

        // Records the app id of a selected app tab; tabs without the main page id in their key,
        // unknown apps and any exception leave the record unchanged.
        try {
            String pageId = this.getView().getPageId();
            if (key.contains(pageId)) {
                String appNum = key.replace(pageId, "");
                // 调用应用服务查询appinfo
                AppInfo appInfo = AppMetadataCache.getAppInfo(appNum);
                if (appInfo == null) {
                    return;
                }
                String appId = appInfo.getId();
                MyCurrentAppUtil.putMyCurrentAppCache(appId);
            }
        } catch (Exception e) {
            logger.error("recordMyCurrentApp error, key:" + key, e);
        }

    }

    /**
     * 切换租户
     */
    private void showSwitchTenant() {
        // Modal for switching tenant, opened from the mbChangeTeam float-menu item.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("pc_main_switchtenant");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    /**
     * 切换组织
     */
    private void showSwitchOrg() {
        // Modal for switching organization, opened from mbChangeOrg, without a title bar.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("pc_main_switchorg");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(false);
        this.getView().showForm(parameter);
    }

    private void showInternationSettings() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("internationasettings");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    /**
     * 在容器中加载我的应用页面
     */
    private void showBizAppPage() {
        // Embeds the app list in the flexapp container with _noloadsetting_ set, and marks it
        // opened in the page cache.
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tenant_myapp");
        fsp.setCustomParam("_noloadsetting_", Boolean.TRUE);
        fsp.getOpenStyle().setTargetKey("flexapp");
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        this.getView().showForm(fsp);
        this.getPageCache().put("appbetaopened", "true");
    }

    /**
     * 自定义事件处理
     *
     * @param e
     *            自定义事件
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        // Handles front-end custom events by key: themes, guide closing, virtual-tab focus and
        // closing, opening in a new window or tab, third-party apps and appearance mode. Unknown
        // keys do nothing.
        String eventName = e.getEventName();
        String eventArgs = e.getEventArgs();
        String key = e.getKey();
        Long userID = 0L;
        Long themeID = 0L;
        String userIDStr = null;
        String themeIDStr = null;
        Map<String, Object> theme;
        Map<String, Object> guideItem;

        IClientViewProxy clientViewProxy = (IClientViewProxy)this.getView().getService(IClientViewProxy.class);
        // The switch runs on the event key, and a null key would make it throw.
        switch (key) {
            // 获取主题 (getUserTheme)
            case "getUserTheme":
                // Returns the user's theme to the client through a page method call; a non-numeric
                // user id ends the handler silently.
                userIDStr = RequestContext.get().getUserId();
                try {
                    userID = Long.parseLong(userIDStr);
                } catch (Exception ex) {
                    return;
                }
                theme = UserServiceHelper.getUserTheme(userID);
                clientViewProxy.invokeControlMethod(this.getView().getPageId(), "getUserTheme", new Object[] { theme });
                break;
            // 设置主题 (setUserTheme)
            case "setUserTheme":
                // The event argument is a theme id or a theme code. "1001" is stored as a numeric
                // id, while "blue" fails to parse, becomes 0 and is stored as a code; "0" is also
                // stored as a code.
                userIDStr = RequestContext.get().getUserId();
                themeIDStr = e.getEventArgs();
                try {
                    userID = Long.parseLong(userIDStr);
                } catch (Exception ex) {
                    return;
                }
                try {
                    themeID = Long.parseLong(themeIDStr);
                } catch (Exception ex) {
                    themeID = 0L;
                }
                if (themeID == 0) {
                    UserServiceHelper.setUserTheme(userID, themeIDStr);
                } else {
                    UserServiceHelper.setUserTheme(userID, themeID);
                }
                Map<String, Object> result = new HashMap<>();
                result.put("themeNum", themeIDStr);
                // Caches the chosen theme as JSON under theme plus user id in the bos app cache,
                // so later reads need no database call.
                AppCache.get("bos").put("theme" + userID, SerializationUtils.toJsonString(result));
                break;
            // 根据主题编码获取css地址 (getThemeCSS)
            case "getThemeCSS":
                // A blank theme number sends an error text to the client's getThemeCSS method
                // instead of CSS.
                String themeNum = themeIDStr = e.getEventArgs();
                // 获取主题错误提示
                if (StringUtils.isBlank(themeNum)) {
                    String errorCode = "";
                    String errorMessage = ResManager.loadKDString("参数解析异常： 不存在参数 themeNum", "MainPagePlugin_28", BOS_PORTAL_PLUGIN, new Object[0]);
                    clientViewProxy.invokeControlMethod(this.getView().getPageId(), "getThemeCSS", new Object[] { errorMessage });
                    return;
                }

                try {
                    // Lookup errors are only logged, so the client gets no answer in that case.
                    String css = UserServiceHelper.getThemeCSS(themeNum);
                    clientViewProxy.invokeControlMethod(this.getView().getPageId(), "getThemeCSS", new Object[] { css });
                } catch (Exception ex) {
                    logger.error("getThemeCSS", ex);
                }
                break;
            // 关闭引导页 (closeGuide)
            case "closeGuide":
                // Old portal: the first close sets the issshow field and shows the single-step
                // guide; later closes do nothing.
                if (!isNewPortal()) {
                    boolean issshow = (boolean) this.getModel().getValue("issshow");
                    if (!issshow) {
                        this.getModel().setValue("issshow", true);
                        guideItem = this.getSingleHomepageGuideData();
                        clientViewProxy.addAction("showGuide", guideItem);
                    }
                } else {
                    // New portal: the flag from showNewPortalGuide is removed on the first close,
                    // so only one completion dialog can follow.
                    String data = this.getPageCache().get("showNewPortalGuide");
                    if ("true".equals(data)) {
                        this.getPageCache().remove("showNewPortalGuide");
                        // The arguments are JSON holding currentIndex and sum, compared with
                        // equals, so 7 and 7 of the same type show the completion dialog and 5 of
                        // 7 does not.
                        Map<String, Object> indexMap = (Map<String, Object>) SerializationUtils.fromJsonString(eventArgs, Map.class);
                        Object currentIndex = indexMap.get("currentIndex");
                        Object sum = indexMap.get("sum");
                        if (currentIndex != null && currentIndex.equals(sum)) {
                            this.showGuideForm(ResManager.loadKDString("恭喜完成了所有新手引导",
                                    "MainPageNewPlugin_4", BOS_PORTAL_PLUGIN, new Object[0]),
                                    ResManager.loadKDString("您已经完成了新版介绍，以后还有需要帮助的地方，记得来帮助中心找我。",
                                            "MainPageNewPlugin_5", BOS_PORTAL_PLUGIN, new Object[0]),
                                    "/images/pc/other/xsyd_js_368_96.png", Boolean.FALSE);
                        }
                    }
                }
                break;
            // 快捷切换入口
            case "selectVirtualTab":
                // Focuses a virtual tab in three steps: mark it active in homepagetabap, activate
                // it in its app's inner tab bar, then send the app view's actions.
                JSONObject tabObj = JSON.parseObject(eventArgs);
                if (tabObj != null) {
                    String pageId = tabObj.getString("pageId");
                    // 1. 设置桌面页签的焦点
                    IFormView formView = (IFormView)kd.bos.mvc.SessionManager.getCurrent().getViewNoPlugin(pageId);
                    // Page ids not found in the session are ignored.
                    if (formView != null) {
                        Map<String, String> tabMap = new HashMap<>();
                        tabMap.put("pageId", pageId);
                        tabMap.put("appId", formView.getFormShowParameter().getAppId());
                        String method = "activeVirtualTab";

                        List argList = new ArrayList<>();
                        argList.add(tabMap);
                        Map<String, Object> realMap = new HashMap<>();
                        realMap.put("args", argList);
                        realMap.put("methodname", method);
                        realMap.put("key", "homepagetabap");
                        ((IClientViewProxy)this.getView().getService(IClientViewProxy.class))
                                .addAction("InvokeControlMethod", realMap);

                        // 2. 通过pageId，获取appId，再设置父页签焦点
                        IFormView appFormView = (IFormView)kd.bos.mvc.SessionManager.getCurrent().getViewNoPlugin(formView.getFormShowParameter().getAppId() + formView.getMainView().getPageId());
                        // The app view is found by app id plus main page id, the same key scheme
                        // openUserFixedApp uses.
                        method = "activeTab";
                        List styleList = new ArrayList<>();
                        styleList.add(pageId);
                        Map<String, Object> lastMap = new HashMap<>();
                        lastMap.put("args", styleList);
                        lastMap.put("methodname", method);
                        lastMap.put("key", "_submaintab_");
                        ((IClientViewProxy)appFormView.getService(IClientViewProxy.class))
                                .addAction("InvokeControlMethod", lastMap);

                        // 3. 刷新当前页面所在容器的激活状态
                        this.getView().sendFormAction(appFormView);
                    }

                }
                break;
            // 在新窗口打开
            case "openInNewWindow":
                // Reopens the page's app as home_page in a new browser window, passing the app,
                // the page id and an open-page flag.
                JSONObject tabObjOp = JSON.parseObject(eventArgs);
                if (tabObjOp != null) {
                    String pageId = tabObjOp.getString("pageId");
                    IFormView formView = (IFormView)kd.bos.mvc.SessionManager.getCurrent().getViewNoPlugin(pageId);
                    if (formView != null) {
                        FormShowParameter fsp = new FormShowParameter();
                        fsp.setFormId("home_page");
                        // 获取应用id
                        fsp.setAppId(formView.getFormShowParameter().getAppId());
                        fsp.getOpenStyle().setShowType(ShowType.NewWindow);

                        // 在新窗口打开标识
                        fsp.setCustomParam("appNumber", formView.getFormShowParameter().getAppId());
                        fsp.setCustomParam("pageId", formView.getFormShowParameter().getPageId());
                        fsp.setCustomParam("isOpenPage", "true");
                        this.getView().showForm(fsp);
                    }
                }
                break;
            case "openInSystemTab":
                // 快捷页签操作 -- 单开
                JSONObject tabObjIs = JSON.parseObject(eventArgs);
                // Opens a copy of the page as its own tab in the app view: the show parameter gets
                // 16 random digits added to its page id, then is shown in the app view.
                if (tabObjIs != null) {
                    String pageId = tabObjIs.getString("pageId");

                    IFormView formView = (IFormView)kd.bos.mvc.SessionManager.getCurrent().getViewNoPlugin(pageId);
                    if (formView != null) {
                        FormShowParameter formShowParameter = formView.getFormShowParameter();
                        // This changes the page id on the existing view's own show parameter
                        // before it is shown again.
                        formShowParameter.setPageId(formShowParameter.getPageId() + kd.bos.login.utils.StringUtils.randomNumber(16));
                        // 切换到快接入口
                        IFormView appFormView = kd.bos.mvc.SessionManager.getCurrent().getViewNoPlugin(formView.getFormShowParameter().getAppId() + formView.getMainView().getPageId());
                        appFormView.showForm(formShowParameter);
                        this.getView().sendFormAction(appFormView);
                    }
                }
                break;

            case "selectTabHomePage":
                // 切换到页签上
                JSONObject tabObjHome = JSON.parseObject(eventArgs);
                // Activates the page's top tab, marks it active in the tab bar, refreshes the
                // parent view, and points the app's inner tab bar back at its main tab.
                if (tabObjHome != null) {
                    String pageId = tabObjHome.getString("pageId");

                    // 点击快捷入口按钮，切换顶部页签
                    Tab tab = (Tab) this.getView().getControl("tabap");
                    tab.activeTab(pageId);

                    // 1. 设置桌面页签的焦点
                    IFormView formView = (IFormView)kd.bos.mvc.SessionManager.getCurrent().getViewNoPlugin(pageId);
                    if (formView != null) {
                        Map<String, String> tabMap = new HashMap<>();
                        tabMap.put("pageId", pageId);
                        tabMap.put("appId", formView.getFormShowParameter().getAppId());
                        String method = "activeVirtualTab";

                        List argList = new ArrayList<>();
                        argList.add(tabMap);
                        Map<String, Object> realMap = new HashMap<>();
                        realMap.put("args", argList);
                        realMap.put("methodname", method);
                        realMap.put("key", "homepagetabap");
                        ((IClientViewProxy)this.getView().getService(IClientViewProxy.class))
                                .addAction("InvokeControlMethod", realMap);

                        // 2. 刷新父页面所在容器的激活状态
                        IFormView parentFormView = kd.bos.mvc.SessionManager.getCurrent().getViewNoPlugin(formView.getParentView().getPageId());
                        this.getView().sendFormAction(parentFormView);

                        // 3. 还原当前应用内的焦点
                        method = "activeTab";
                        List styleList = new ArrayList<>();
                        // appmiantab is the key of the app's own main tab inside _submaintab_;
                        // closeVirtualTab uses the same key.
                        styleList.add("appmiantab");
                        Map<String, Object> lastMap = new HashMap<>();
                        lastMap.put("args", styleList);
                        lastMap.put("methodname", method);
                        lastMap.put("key", "_submaintab_");
                        ((IClientViewProxy)formView.getService(IClientViewProxy.class))
                                .addAction("InvokeControlMethod", lastMap);

                        this.getView().sendFormAction(formView);
                    }
                }
                break;
            // 关闭虚拟页签并更新顶部页签
            case "closeVirtualTab":
                // Each of these three keys hands the raw JSON arguments to its own helper.
                closeVirtualTab(eventArgs);
                break;
            case "openTrdForm":
                this.openTrdApp(eventArgs);
                break;
            case "changeAppearanceMode":
                this.changeAppearanceMode(eventArgs);
                break;
            default:
                break;
        }
    }

    /**
     * Saves the appearance mode for the current user and tells the client to switch; blank
     * arguments are ignored.
     */
    private void changeAppearanceMode(String args) {
        if (StringUtils.isBlank(args)) {
            return;
        }
        String mode = args;
        PersonalSettingService personalSettingService = new PersonalSettingService();
        personalSettingService.modifyAppearanceMode(RequestContext.get().getCurrUserId(), mode);
        IClientViewProxy proxy = (IClientViewProxy)this.getView().getService(IClientViewProxy.class);
        proxy.addAction("setAppearanceMode", mode);
    }

    private void closeVirtualTab(String eventArgs) {
        // Expects JSON with a delTabs array of objects holding pageId, and an optional
        // nextFocusTab.
        JSONObject argsObject = JSONObject.parseObject(eventArgs);
        JSONArray eventObj = argsObject.getJSONArray("delTabs");
        // With no tabs to delete, nothing is sent to the client.
        if (eventObj == null || eventObj.size() == 0) {
            return;
        }

        List<Map<String, Object>> tabMapList = new ArrayList<>(10);
        String appPageId = null;

        for (int i = 0; i < eventObj.size(); i++) {
            JSONObject jsonObject = (JSONObject)eventObj.get(i);
            String pageId = jsonObject.getString("pageId");
            // Entries without a page id are skipped; ones whose view is gone are still sent to the
            // client for removal.
            if (StringUtils.isBlank(pageId)) {
                continue;
            }

            Map<String, Object> closeMap = new HashMap<>();
            closeMap.put("pageId", pageId);
            IFormView formView = kd.bos.mvc.SessionManager.getCurrent().getViewNoPlugin(pageId);
            if (formView != null) {
                String appId = formView.getFormShowParameter().getAppId();
                closeMap.put("appId", appId);
                // Only the app of the last closed view that still existed gets its focus set
                // below.
                appPageId = appId + formView.getMainView().getPageId();
                formView.close();
            }
            tabMapList.add(closeMap);
        }

        // 统一关闭虚拟页签
        IClientViewProxy clientViewProxy1 = (IClientViewProxy)this.getView().getService(IClientViewProxy.class);
        // One closeWindow action and one delVirtualTab call cover every closed tab.
        clientViewProxy1.addAction("closeWindow", tabMapList);

        // 同步虚拟页签焦点状态
        String method = "delVirtualTab";
        Map<String, Object> realMap = new HashMap<>();
        realMap.put("args", tabMapList);
        realMap.put("methodname", method);
        realMap.put("key", "homepagetabap");
        ((IClientViewProxy)this.getView().getService(IClientViewProxy.class)).addAction("InvokeControlMethod", realMap);

        // 设置下一个虚拟页签的焦点
        if (StringUtils.isNotBlank(appPageId)) {
            String activePageId = argsObject.getString("nextFocusTab");
            IFormView appFormView = kd.bos.mvc.SessionManager.getCurrent().getViewNoPlugin(appPageId);
            Tab tab = appFormView.getControl("_submaintab_");
            if (tab != null && activePageId != null) {
                // A blank next tab, or one equal to the app page, selects the app's main tab; a
                // null next tab leaves focus unchanged.
                if (StringUtils.isBlank(activePageId) || activePageId.equals(appPageId)) {
                    tab.activeTab("appmiantab");
                } else {
                    tab.activeTab(activePageId);
                }
            }
            // The app's main view sends the app view's actions so the new focus reaches the
            // client.
            appFormView.getMainView().sendFormAction(appFormView);
        }
    }


    /**
     * 打开云之家表单
     * @param eventArgs
     */
    private void openTrdApp(String eventArgs) {
        // Opens a third-party app: a mapped app id opens the platform app, otherwise a named app
        // opens as a portal tab, and anything else opens its URL directly.
        JSONObject jObj = JSON.parseObject(eventArgs);
        if(jObj == null) {
            logger.info("eventArgs is null");
            return;
        }
        // Both camel-case and lower-case keys are accepted for the app id and the URL parameter.
        String trdAppID = jObj.getString("appId");
        if(StringUtils.isBlank(trdAppID))
            trdAppID = jObj.getString("appid");
        String urlParam = jObj.getString("urlParam");
        if(StringUtils.isBlank(urlParam))
            urlParam = jObj.getString("urlparam");
        logger.info("urlParam::"+urlParam);
        // 应用ID获取
        String appId = getAPPIdByYZJAPP(trdAppID);
        // 初始化云之家上下文
        YZJContext context = YZJContext.get();
        // 跳转的表单参数
        context.setUrlParams(urlParam);
        // 放到页面缓存中，方便获取
        this.getView().getPageCache().put(BaseYZJPlugin.getURLParamCacheKey(trdAppID), urlParam);
        // The URL parameter is also stored in the request context and in the page cache under a
        // key derived from the third-party id, so the opened page can read it.
        if(StringUtils.isBlank(appId)) {
            // 如果传过来应用名称，则展示页签
            String appName = jObj.getString("appName");
            // A portal tab needs both the third-party id and a display name.
            if(StringUtils.isNotBlank(trdAppID) && StringUtils.isNotBlank(appName)) {
                openYzjPortal(trdAppID, appName, this.getView());
            }else {
                // 直接打开url
                try {
                    // The direct URL is built from the id and parameter and opened in the browser.
                    String newUrl = BaseYZJPlugin.getYzjUrl(trdAppID, urlParam);
                    logger.error("MainPagePlugin-url="+newUrl);
                    this.getView().openUrl(newUrl);
                } catch (Exception ex) {
                    logger.error("MainPagePlugin--customEvent--openTrdForm--error:" + ex);
                }
            }
        } else{
            // Mapped apps open through the standard opener, with the third-party id passed as
            // yzjAppId.
            AppInfo app = AppMetadataCache.getAppInfo(appId);
            Map<String, Object> map = new HashMap<>();
            map.put("view", this.getView());
            map.put("appname", app.getName());
            map.put("appmainnumber", app.getHomeNum());
            map.put("yzjAppId", appId); // 云之家应用id
            OpenPageUtils.openApp(app.getNumber(), "", map,this.getView());
        }
    }

    /**
     * Fixed lookup from third-party app id to app number; any id not in the table returns null,
     * which sends openTrdApp down the portal path.
     */
    private String getAPPIdByYZJAPP(String trdAppID) {
        Map<String, String> map = new HashMap<>();
        map.put("10104", "wklw");
        map.put("10243", "puin");
        map.put("10879", "knct");
        map.put("10619", "sche");
        map.put("101091429", "wkrt");
        map.put("101091433", "mtas");
        map.put("10171", "feed");
        map.put("101091498", "drep");
        return map.get(trdAppID);
    }

    /**
     * Builds the result list for one search. Type "1" searches entrances and caches them; any
     * other type adds the cached entrance block first, then a help block. So a type "1" search
     * followed by type "2" returns entrances then help.
     */
    public List<Object> getComPlexSearchList(SearchEnterEvent evt) {
        // The search text is JSON with content, type and time fields.
        Map<String, Object> keyMap = (Map<String, Object>)SerializationUtils.fromJsonString(evt.getText(), Map.class);
        String keyWord = (String)keyMap.get("content");
        String type = (String)keyMap.get("type");
        Long time = (Long)keyMap.get("time");
        List<Object> result = new ArrayList<>();

        Map<String, Object> searchMap = new HashMap<String, Object>();
        searchMap.put("type", type);
        searchMap.put("content", keyWord);
        searchMap.put("time", time);
        // Both tab titles are sent with every result so the client can label the blocks.
        searchMap.put("titles",
                new String[] { ResManager.loadKDString("入口","MainPagePlugin_29", BOS_PORTAL_PLUGIN, new Object[0])
                        , ResManager.loadKDString("帮助","MainPagePlugin_30", BOS_PORTAL_PLUGIN, new Object[0]) });
        if ("1".equals(type)) {
            searchMap.putAll(getAppInfo(keyWord));
            String o1String = SerializationUtils.toJsonString(searchMap);
            // The entrance result is cached as JSON so a later help search can return it without
            // searching again.
            this.getPageCache().put("entrance",o1String);
        } else {
            String cacheEntrance = this.getPageCache().get("entrance");
            if (cacheEntrance != null) {
                Map oCacheMap = (Map)SerializationUtils.fromJsonString(cacheEntrance, Map.class);
                result.add(oCacheMap);
            }
            searchMap.putAll(getHelpInfo(keyWord));
        }
        // The current block is always appended last.
        result.add(searchMap);
        return result;
    }

    /**
     * Searches apps and menus for the text; menus whose name equals the text come first, then the
     * rest, both grouped by app and filtered by permission, up to 100 rows.
     */
    private Map<String, Object> getAppInfo(final String content) {
        List<Map<String, Object>> menuChilds = new ArrayList<>();
        // Only the menus entry of the returned map is used.
        Map typeMap = (Map)BizAppServiceHelp.searchAppAndMenu(content);
        // 菜单结果集
        List<Map> menuList = (List)typeMap.get("menus");
        if (!CollectionUtils.isEmpty(menuList)) {
            logger.info("MainPagePlugin--menu--size:" + menuList.size());
            //获取当前用户有权限的应用列表
            PortalUsableFuncUtil appUtil = new PortalUsableFuncUtil(logger, this.getView());
            // Permitted app numbers are fetched once and shared by both passes.
            Set<String> appNumbers = appUtil.getUserHasPerAppNumbers();
            //菜单搜索结果排序：把菜单名称等于搜索条件的菜单放到前面展示
            //菜单名称等于检索条件的菜单列表
            Map<String, List<Map>> exactMenuAppIdGroup = menuList.stream()
                    .filter(menuDataMap -> content.equals(menuDataMap.get("name")))
                    .collect(Collectors.groupingBy(menu -> (String)menu.get("appId")));
            // Exact matches are added first, so they stay at the top even when the cap cuts the
            // list.
            if (!CollectionUtils.isEmpty(exactMenuAppIdGroup)) {
                //应用权限校验，并构建menuChilds
                this.filterPermAppInfo(exactMenuAppIdGroup, appNumbers, menuChilds);
            }

            //其它菜单列表结果
            Map<String, List<Map>> menuAppIdGroup = menuList.stream()
                    .filter(menuDataMap -> {
                        // Menus with null or blank names are dropped from the second pass.
                        Object name = menuDataMap.get("name");
                        return name != null && StringUtils.isNotBlank(name.toString()) && !content.equals(name);
                    })
                    .collect(Collectors.groupingBy(menu -> (String)menu.get("appId")));
            //应用权限校验，并构建menuChilds
            this.filterPermAppInfo(menuAppIdGroup, appNumbers, menuChilds);
        }

        // Wraps the rows as an entrance node with one document group holding them.
        Map<String, Object> result = new HashMap<>();
        result.put("name", ResManager.loadKDString("入口", "MainPagePlugin_29", BOS_PORTAL_PLUGIN, new Object[0]));
        Map<String, Object> menuMap = new HashMap<>();
        menuMap.put("name", ResManager.loadKDString("单据","MainPagePlugin_31", BOS_PORTAL_PLUGIN, new Object[0]));
        menuMap.put("childs", menuChilds);
        List<Map<String, Object>> resultChilds = new ArrayList<>();
        resultChilds.add(menuMap);
        result.put("childs", resultChilds);
        return result;
    }

    /**
     * Appends permitted menus as form rows to menuChilds, stopping at 100 rows. App numbers are
     * turned into ids to fetch menus the user may not open, and apps outside the permitted set are
     * skipped whole.
     */
    private void filterPermAppInfo(Map<String, List<Map>> menuAppIdGroup, Set<String> appNumbers,
            List<Map<String, Object>> menuChilds) {
        logger.info("MainPagePlugin--menugroup--size:" + menuAppIdGroup.size());
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        //App ID集合
        Set<String> appIds = menuAppIdGroup.keySet().stream().map(appNum -> {
            // A failed lookup adds an empty string to the id set instead of stopping the search.
            try {
                AppInfo appInfo = AppMetadataCache.getAppInfo(appNum);
                return appInfo.getId();
            } catch (Exception e) {
                logger.error("getAppInfo error", e);
                return "";
            }
        }).collect(Collectors.toSet());
        // Map from app id to ids of menus the user may not open, for all grouped apps in one call.
        Map<String, Set<String>> userNoPermMenus = this.menuService.getNoPermMenuByAppIds(userId, appIds);
        menuAppIdGroup.forEach((appNum, menuIds) -> {
            // Returning from the lambda only skips the current app or menu, so the loops keep
            // running but add nothing once 100 rows exist.
            if (menuChilds.size() >= 100) {
                return;
            }
            if (appNumbers.contains(appNum)) {
                AppInfo appInfo = AppMetadataCache.getAppInfo(appNum);
                Set<String> noPermMenus = userNoPermMenus.get(appInfo.getId());
                menuIds.forEach((map) -> {
                    if (menuChilds.size() >= 100) {
                        return;
                    }
                    Object menuId = map.get("id");
                    // A menu is skipped if it has no id, or if the forbidden set is non-empty and
                    // holds its id.
                    if (menuId == null || !CollectionUtils.isEmpty(noPermMenus) && noPermMenus.contains(menuId.toString())) {
                        return;
                    }
                    Map<String, Object> menuChildMap = new HashMap<>();
                    menuChildMap.put("name", map.get("name"));
                    menuChildMap.put("subName", map.get("appName"));
                    menuChildMap.put("subId", appNum);
                    menuChildMap.put("id", menuId);
                    menuChildMap.put("type", "form");
                    menuChilds.add(menuChildMap);
                });
            }
        });
    }

    /**
     * Asks the knowledge service for the first page of ten knowledge results for the text, and
     * turns each result into a help row with the description, title and link.
     */
    private Map<String, Object> getHelpInfo(String content) {
        String type = "";
        String domain = "";
        String module = "";
        String bizentity = "";
        String label = "";
        String labelName = "";
        String restrictIn = "";
        String authcode = "";
        String searchScope = "knowledge";
        int page = 1;
        int pageSize = 10;
        Map<String, Object> result = new HashMap<>();
        result.put("name", ResManager.loadKDString("帮助", "MainPagePlugin_30", BOS_PORTAL_PLUGIN, new Object[0]));
        List resultChilds = new ArrayList();
        result.put("childs", resultChilds);

        KnowledgeSearchParams searchParams =
                new KnowledgeSearchParams(type, domain, module, bizentity, label, restrictIn, content, authcode, page, pageSize, true,
                        searchScope);

        // Tags the request with the search location code so the service knows where it came from.
        searchParams.setLocation(LocationConst.SEARCH.code());
        try {
            String response = KnowledgeServiceHelper.knowledgeSearch(searchParams);
            JSONObject jason = (JSONObject)JSON.parse(response);
            JSONArray contentJason = (JSONArray)jason.get("content");
            JSONObject eachContentJason = null;
            String title = null;
            // 知识文章内容
            String contentTxt = null;
            // 知识文章地址
            String url = null;
            for (Object eachContent : contentJason.toArray()) {
                eachContentJason = (JSONObject)eachContent;
                title = (String)eachContentJason.get("title");
                contentTxt = (String)eachContentJason.get("description");
                type = (String)eachContentJason.get("entity-type");
                url = (String)eachContentJason.get("entityUrl");
                Map<String, String> childMap = new HashMap<String, String>();
                if (contentTxt != null) {
                    // HTML tags are stripped with a non-greedy pattern, so "<b>Tax</b> rules"
                    // becomes "Tax rules".
                    contentTxt = contentTxt.replaceAll("<.*?>", "");
                }
                childMap.put("name", contentTxt);
                childMap.put("subName", title);
                childMap.put("url", url);
                resultChilds.add(childMap);
            }
            result.put("childs", resultChilds);
        } catch (Exception e) {
            // Any failure, including a bad response shape, is logged, and the help node returns
            // with the rows added so far.
            logger.error(e);
        }

        return result;
    }

    @Override
    public void search(SearchEnterEvent evt) {
        // Computes the search result list and sends it to the client as showSearchResult.
        Object searchResultJason = getComPlexSearchList(evt);
        IClientViewProxy clientViewProxy = (IClientViewProxy)this.getView().getService(IClientViewProxy.class);
        clientViewProxy.addAction("showSearchResult", searchResultJason);
    }

    /**
     * 刷新页面消息推送
     */
    private void messagePushByRefreshNewDate() {
        // Looks up the pushed message and title for this cluster and account; the modal opens only
        // when both are non-blank.
        final String accountId = Instance.getClusterName() + RequestContext.get().getAccountId();
        logger.info(String.format("MainPagePlugin.messagePushByRefreshNewDate.accountId:%s", accountId));
        final String messageCache = (String)cache.get(Instance.getClusterName() + RequestContext.get().getAccountId() + "_msgPush");
        final String titleCache = (String)cache.get(Instance.getClusterName() + RequestContext.get().getAccountId() + "_msgTitlePush");
        if (StringUtils.isBlank(messageCache)) {
            return;
        }
        if (StringUtils.isBlank(titleCache)) {
            return;
        }
        this.showForm(messageCache, titleCache);
    }

    /**
     * Opens the message push layout as a modal without a title bar, with the message and title as
     * custom parameters.
     */
    private void showForm(String message, String tittle) {
        FormShowParameter fsp2 = new FormShowParameter();
        fsp2.setFormId(BOS_MSG_PUSH);
        fsp2.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> map = new HashMap<>();
        map.put("message", message);
        map.put("title", tittle);
        fsp2.setCustomParams(map);
        fsp2.setShowTitle(false);
        this.getView().showForm(fsp2);
    }

    private static String getKeyPrefix(String type) {
        return type + "-";
    }

    /**
     * Joins type and key with a dash, so ("login_ip_tip", "A142") gives login_ip_tip-A142.
     */
    private static String conbineKey(String type, String key) {
        return getKeyPrefix(type) + key;
    }

    /**
     * Sends the new-portal usage beacon at most once per user per day, using a cache flag that
     * expires at the next midnight.
     */
    private void newPortalDataCollectOneDay() {
        String key = "newportal_dataCollect_" + RequestContext.get().getCurrUserId();
        String dataCollectCache = (String)cache.get(key);
        if (StringUtils.isBlank(dataCollectCache)) {
            useNewPortalDataCollect();
            // Midnight of the following day; at 22:30:00 this is 00:00 the next day, 5400 seconds
            // away, which becomes the flag's lifetime.
            LocalDateTime midNight = LocalDateTime.now().plusDays(1).withHour(0).withMinute(0).withSecond(0).withNano(0);
            long seconds = ChronoUnit.SECONDS.between(LocalDateTime.now(), midNight);
            // The expiry goes to the cache as whole seconds through an int.
            cache.put(key, "true", Integer.parseInt(seconds+""));
        }
    }

    /**
     * Beacon record for project cosmic, store server_beacon and event NewPortal_use; send failures
     * are logged and never reach the user.
     */
    private void useNewPortalDataCollect() {
        DataCollect data = new DataCollect();
        data.setProjectId("cosmic");
        data.setStoreId("server_beacon");
        data.setEventName("NewPortal_use");
        data.setCreatTime(new Date());
        try {
            DataCollectServiceHelper.addData(data, this.getView());
        } catch (Exception e) {
            logger.error("useNewPortalDataCollect error", e);
        }
    }
    /**
     * @Description 检查是否需要显示门户自定义签字表单
     **/
    private void showExtPsmtForm() {
        // 定制用户协议页面
        try {
            // Opens the extension privacy statement form if a provider exists and asks for it to
            // be shown; a missing provider, a hidden or blank form id, or any error leaves the
            // page unchanged.
            IExtPrivacyStatementService privacyStatementService = PrivacyStatementServiceFactory.getExtPrivacyStatementService();
            if(privacyStatementService == null){
                return;
            }
            PortalFormShowInfo customPrivacyStatement = privacyStatementService.getExtPsmtFormShowInfo();
            if (customPrivacyStatement == null || !customPrivacyStatement.getIsShowForm()) {
                return;
            }
            if (!StringUtils.isBlank(customPrivacyStatement.getFormId())) {
                FormShowParameter fsp = new FormShowParameter();
                fsp.setFormId(customPrivacyStatement.getFormId());
                fsp.getOpenStyle().setShowType(ShowType.Modal);
                // Custom parameters are passed as JSON under data only when the provider returns
                // some.
                if (ObjectUtils.isNotEmpty(customPrivacyStatement.getCustomParams())) {
                    fsp.setCustomParam("data",
                        SerializationUtils.toJsonString(customPrivacyStatement.getCustomParams()));
                }
                this.getView().showForm(fsp);
            }
        }catch (Exception e) {
            logger.error("MainPageAbstract.showExtPsmtForm#error", e);
        }
    }
}
