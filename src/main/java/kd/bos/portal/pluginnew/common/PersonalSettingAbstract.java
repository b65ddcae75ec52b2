/*
 * Drives the personal-settings slide panel of the portal for the current user, in an old or a new
 * portal layout chosen by the subclass through isNewPortal. The form lifecycle runs
 * afterCreateNewData, registerListener and afterBindData; initUserInfo then fills the model with
 * the user's avatar, name, main department, proverb, account, themes, organization and business
 * partner, and it runs again on each afterShowSlideBill event. Clicks, custom-control events and
 * row clicks open dialogs or switch settings, and closedCallBack applies what those dialogs
 * return, keyed by the same constants used as close-callback ids. In the old layout, tasks and
 * messages load in two steps: a loading panel is shown and a client callback is queued, and
 * clientCallBack then fills the grids. The page cache holds the theme-panel flag and the id of the
 * shown organization.
 */
package kd.bos.portal.pluginnew.common;

import com.alibaba.fastjson.JSON;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.parameter.ParameterService;
import kd.bos.common.BaseAppParameterServiceHelper;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.inte.api.EnabledLang;
import kd.bos.license.NextCloud;
import kd.bos.license.api.ILicenseService;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.model.Language;
import kd.bos.login.user.LanguageService;
import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.UserBizRoleCache;
import kd.bos.permission.cache.UserHasPermOrgCache;
import kd.bos.portal.service.PersonalSettingService;
import kd.bos.portal.service.VersionService;
import kd.bos.portal.util.CloudLadderSkipUtils;
import kd.bos.portal.util.ImageUtil;
import kd.bos.portal.util.ModeTypeUtils;
import kd.bos.portal.util.NewPortalUtils;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.portal.util.PortalUserUtils;
import kd.bos.portal.util.TaskAndMsgUtil;
import kd.bos.portal.util.YZJSpecialEditionUtils;
import kd.bos.sec.user.service.UserAuthCenterHelper;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.portal.InitailVersionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.session.SessionManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses supply theme rendering, user-center display and the portal kind; this base keeps no
 * state of its own beyond the service field and the page cache, so every request re-reads the
 * user, session and parameters from RequestContext and the service helpers.
 */
public abstract class PersonalSettingAbstract extends AbstractFormPlugin implements RowClickEventListener {
    /**
     * Model field that shows the name of the selected business role, written by initBizRole and
     * switchBizRole.
     */
    public static final String BIZROLE = "bizrole";
    /**
     * Entity id of business roles, loaded by id when a role name has to be shown.
     */
    public static final String PERM_BUSIROLE = "perm_busirole";
    public static final String PERSONAL_SETTING_PLUGIN_6 = "PersonalSettingPlugin_6";
    public static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";
    /**
     * Page cache key holding "1" while the theme switch panel is visible and "0" otherwise;
     * switchTheme() toggles on it and showSwitchThemePanel keeps it in step.
     */
    public static final String SWITCHTHEMEPANEL_SHOW = "switchthemepanelShow";
    public static final String ENABLE = "enable";
    public static final String DESCRIPTION = "description";
    public static final String GROUP_NUMBER = "group.number";
    public static final String NUMBER = "number";
    public static final String NUMBER_AND_KEYMAP = "numberAndKeymap";
    public static final String COLOR = "color";
    public static final String HEADPANEL = "headpanel";
    public static final String ISDEFAULT = "isdefault";
    public static final String CONTENT = "content";
    /**
     * Shared logger for the whole class; it records the proverb, the hide_proverbs parameter, the
     * business partner id and user-center replies.
     */
    private static Log logger = LogFactory.getLog(PersonalSettingAbstract.class);

    /**
     * Reads and stores the appearance mode per user id; showConfirm, switchAppearanceMode and
     * initAppearanceMode all go through it.
     */
    protected PersonalSettingService personalSettingService = new PersonalSettingService();
    /**
     * Form id sent with the closeSlideBill client command when the blank panel is clicked, so the
     * client closes this slide bill.
     */
    private static final String BILL_PERSONAL_INFO_ID = "bos_portal_personalinfo";
    private static final String CLIENT_COMMAND_BILL_CLOSE = "closeSlideBill";

    /**
     * Button and vector keys; in the new layout setting and logout are registered as vectors, in
     * the old layout as buttons, and click dispatches on the key alone so both kinds reach the
     * same case.
     */
    private static final String BTN_SETTING = "btn_setting";
    private static final String BTN_ABOUT = "btn_about";
    private static final String BTN_LOGINOUT = "btn_loginout";
    private static final String BTN_NEWPORTAL = "btn_newportal";

    /**
     * Vector keys of the switch icons; the tenant, organization, business-partner and
     * business-role keys also serve as close-callback ids, so closedCallBack matches the dialog
     * result with the same constants.
     */
    private static final String SVG_SWITCH_TENANT = "svg_switchtenant";
    private static final String SVG_SWITCH_ORG = "svg_switchorg";
    private static final String SVG_SWITCH_BUSPARTNER = "svg_switchbuspartner";// add busPartner
    private static final String SVG_SWITCH_BIZROLE = "svg_switchbizrole";
    public static final String SVG_SWITCH_THEME = "svg_switchtheme";

    /**
     * Card entry of pending tasks; its rows carry taskid, notifytitle, notification and
     * notifydate, filled by showNotification.
     */
    private static final String NOTIFY_ENTITY = "notifyentity";
    private static final String LABEL_NOTIFYMORE = "notifymore";
    private static final String LABEL_NOTIFY_TITLE = "notifytitlelabel1";
    private static final String NOTIFY_PANEL = "notifypanel";
    private static final String BLANK_PANEL = "blankpanel";
    private static final String DATE_FORMAT = "MM-dd HH:mm";
    private static final String YEAR_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Form id opened by URL from showTaskForm when the panel runs without a main view.
     */
    private static final String WF_TASKCENTERHOME = "wf_msg_center";
    /**
     * Entity holding proverbs, queried by group number and enable flag in genProverbs.
     */
    private static final String ENTITY_ID_PROVERBS = "bos_proverbs";
    /**
     * Card entry of unread messages; its rows carry messageid, msgtitle, message and msgdate,
     * filled by showMessage.
     */
    private static final String MSG_ENTITY = "msgentity";
    private static final String LABEL_MSGMORE = "msgmore";
    private static final String LABEL_MSG_TITLE = "msgtitlelabel1";
    private static final String NOMSG_PANEL = "nomsgpanel";
    private static final int DEFAULT_COUNT = 5;

    private static final String[] THEME_VECTORS = {"theme_blue", "theme_green", "theme_purple", "theme_orange", "theme_red"};
    private static final String[] THEME_VECTORS_SELECTED = {"theme_blue_selected", "theme_green_selected", "theme_purple_selected", "theme_orange_selected", "theme_red_selected"};

    /**
     * Line-break tag that replaceHtmlLabel cuts content at, and the marker it appends when text
     * was cut.
     */
    private static final String HTML_NEWLINE_LABEL = "<br/>";
    private static final String HTML_MORE_LABEL = "...";

    /**
     * Image control whose URL is set each time the old layout reloads on afterShowSlideBill.
     */
    private static final String ICON_USER_CENTER = "icon_usercenter";
    /**
     * Container whose click, like the user-center button, runs requestUserCenter.
     */
    private static final String SERVICE_PANEL = "servicepanel";
    /**
     * Redirect address passed both when asking for an authorization code and in the one-login URL
     * built from it; the two must match.
     */
    private static final String REDIRECT_URI = "https://usercenter.example/?category_code=C05";

    /**
     * Prefix of theme control keys; onGetControl builds a Vector for any key with it in the old
     * layout, and click sends any such key to switchTheme.
     */
    public static final String KEY_THEME_FRONT = "theme_";
    public static final String KEY_THEME_PANEL = "theme_panel";
    /**
     * Loading image and panels shown while the tasks (mark) and messages (msg) wait for their
     * client callbacks.
     */
    private static final String LOADING_IMAGE_URL = "/images/pc/other/jcfwb_loading_100_100.gif";
    private static final String KEY_MARK_LOADING_PANEL = "markloadingpanel";
    private static final String KEY_MSG_LOADING_PANEL = "msgloadingpanel";
    private static final String KEY_MARK_IMAGE = "markloading";
    private static final String KEY_MSG_IMAGE = "msgloading";

    /**
     * Keys registered only in the new layout; BTN_USERCENTER is public so subclasses can refer to
     * it.
     */
    private static final String BTN_LANG = "btn_lang";
    private static final String BTN_OLDPORTAL = "btn_oldportal";
    public static final String BTN_USERCENTER = "btn_usercenter";

    /**
     * Chooses the new or the old layout; lifecycle, listener, event and click handling all branch
     * on it.
     */
    public abstract boolean isNewPortal();

    /**
     * Receives the enabled themes from getEnableThemeListSort, ordered by createtime, during each
     * initUserInfo run.
     */
    public abstract void initTheme(final DynamicObject[] theme);

    /**
     * Called with a theme control key from click in the old layout, and with the raw event
     * arguments of the themecustomcontrol custom event.
     */
    public abstract void switchTheme(String themeKey);

    /**
     * Called once from afterCreateNewData, right after the portal switch buttons are handled.
     */
    public abstract void userCenterDisplay();


    /**
     * Keys of the buttons that setSwitchPortalBtnVisible makes visible; the empty default means
     * nothing is shown unless a subclass overrides it.
     */
    public String[] getSwitchPortalBtn() {
        return new String[0];
    }

    /**
     * Shows the portal switch buttons unless the tenant was initialised on the new version.
     */
    public void setSwitchPortalBtnVisible() {
        // Only when the helper answers false for the argument 6 are the buttons made visible;
        // otherwise their visibility is left as the layout defines it.
        boolean isNewTenant = InitailVersionServiceHelper.isInitailVersion(6);
        if (!isNewTenant) {
            this.getView().setVisible(true, this.getSwitchPortalBtn());
        }
    }

    /**
     * Runs once when the form data is created; the new layout only gets tooltips, while the old
     * one resets the theme-panel flag to "0" so the first switchTheme() opens the panel, and hides
     * the business-role and new-portal entries according to parameters.
     */
    @Override
    public void afterCreateNewData(EventObject e) {

        super.afterCreateNewData(e);
        setSwitchPortalBtnVisible();
        userCenterDisplay();

        if (isNewPortal()) {
            setToolTips();
        } else {
            this.getPageCache().put(SWITCHTHEMEPANEL_SHOW, "0");
            this.bizRoleDisplay();
            this.newPortalDisplay();

        }

    }

    /**
     * Data is loaded here only when the view has no main view, meaning it stands alone; inside a
     * main view the same loading waits for the afterShowSlideBill custom event.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if (this.getView().getMainView() == null) {
            this.initUserInfo();

            if (isNewPortal()) {
                // Pushes the refreshed container to the client so the values just set in the model
                // appear.
                this.getView().updateView("flexpanelap");
            } else {
                this.initBizRole();
                this.showAllMsg();
                this.getView().updateView("flexpanelap1");
            }
        }
    }

    /**
     * Second half of the two-step loading in the old layout: sendAction queues a named
     * asynchronous client callback, and the client answers here with that name; the new layout
     * never queues these callbacks and ignores any.
     */
    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);
        if (!isNewPortal()) {
            if (e == null || StringUtils.isBlank(e.getName())) {
                return;
            }
            if ("showNotification".equals(e.getName())) {
                this.showNotification();
            }
            if ("showMessage".equals(e.getName())) {
                this.showMessage();
            }
        }
    }

    /**
     * Controls may be missing from a layout, so each lookup is checked for null before a listener
     * is added; organization and business-partner vectors and the about button are wired in both
     * layouts, the rest by layout.
     */
    @Override
    public void registerListener(EventObject e) {


        this.addVectorClickListener(SVG_SWITCH_ORG);

        this.addVectorClickListener(SVG_SWITCH_BUSPARTNER);
        this.addButtonClickListener(BTN_ABOUT);

        if (isNewPortal()) {
            this.addVectorClickListener(BTN_LANG);
            this.addButtonClickListener(BTN_USERCENTER);
            this.addButtonClickListener(BTN_OLDPORTAL);
            this.addVectorClickListener(BTN_SETTING);
            this.addVectorClickListener(BTN_LOGINOUT);
        } else {
            this.addButtonClickListener(BTN_SETTING);
            this.addButtonClickListener(BTN_LOGINOUT);
            this.addButtonClickListener(BTN_NEWPORTAL);
            this.addVectorClickListener(SVG_SWITCH_TENANT);
            this.addVectorClickListener(SVG_SWITCH_BIZROLE);
            this.addVectorClickListener(SVG_SWITCH_THEME);
            // Clicks on the service panel lead to the user center through requestUserCenter.
            Container servicePanel = this.getControl(SERVICE_PANEL);
            if (servicePanel != null)
                servicePanel.addClickListener(this);

            // Both the notify panel and the blank panel report clicks to click; only the blank
            // panel key has a case there.
            this.addContainerClickListener();
            Label notifymore = this.getControl(LABEL_NOTIFYMORE);
            if (notifymore != null)
                notifymore.addClickListener(this);
            Label notifytitle = this.getControl(LABEL_NOTIFY_TITLE);
            if (notifytitle != null)
                notifytitle.addClickListener(this);
            // Row clicks on the task and message grids reach entryRowClick, which opens the
            // message center focused on the clicked row.
            EntryGrid entryentity = this.getControl(NOTIFY_ENTITY);
            if (entryentity != null)
                entryentity.addRowClickListener(this);
            Label msgmore = this.getControl(LABEL_MSGMORE);
            if (msgmore != null)
                msgmore.addClickListener(this);
            Label msgtitle = this.getControl(LABEL_MSG_TITLE);
            if (msgtitle != null)
                msgtitle.addClickListener(this);
            EntryGrid msgentity = this.getControl(MSG_ENTITY);
            if (msgentity != null)
                msgentity.addRowClickListener(this);
        }


    }

    /**
     * Registers the notify and blank containers, skipping either one the layout lacks.
     */
    private void addContainerClickListener() {
        Container notifyPanel = this.getControl(NOTIFY_PANEL);
        if (notifyPanel != null) {
            notifyPanel.addClickListener(this);
        }
        Container blankPanel = this.getControl(BLANK_PANEL);
        if (null != blankPanel) {
            blankPanel.addClickListener(this);
        }

    }

    /**
     * Looks the key up as a Button; a missing control is skipped silently.
     */
    private void addButtonClickListener(String key) {
        Button button = this.getControl(key);
        if (button != null)
            button.addClickListener(this);

    }

    /**
     * Same as the button helper but for Vector controls such as the switch icons.
     */
    private void addVectorClickListener(String key) {
        Vector vector = this.getControl(key);
        if (vector != null)
            vector.addClickListener(this);

    }

    /**
     * Custom events are keyed by control: afterShowSlideBill reloads the panel each time the slide
     * opens, and the three custom controls pass their selection as a JSON string in the event
     * arguments.
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        if ("afterShowSlideBill".equals(e.getKey())) {
            this.initUserInfo();
            if (!this.isNewPortal()) {
                // In the old layout a loading mask covers the synchronous reload; tasks and
                // messages are still shown later through their own client callbacks after
                // hideLoading.
                this.getView().showLoading(null, 3000);
                this.initBizRole();
                Image imageUserCenter = this.getControl(ICON_USER_CENTER);
                if (imageUserCenter != null)
                    imageUserCenter.setUrl("/icons/pc/other/grzx_yhzx_24_24.png");
                this.showAllMsg();
                this.getView().hideLoading();
            }
        } else if ("langcustomcontrol".equals(e.getKey())) {
            this.switchLang(e.getEventArgs());
        } else if ("themecustomcontrol".equals(e.getKey())) {
            this.switchTheme(e.getEventArgs());
        } else if ("modecustomcontrol".equals(e.getKey())) {
            this.showConfirm(e.getEventArgs());
        }
    }

    /**
     * Expects JSON with a "key" entry holding a language number; a blank argument, a missing key
     * or the language already in use ends without any dialog.
     */
    private void switchLang(String args) {
        if (StringUtils.isBlank(args)) {
            return;
        }
        Map<String, Object> map = (Map) SerializationUtils.fromJsonString(args, Map.class);
        if (map.get("key") == null) {
            return;
        }
        String lang = map.get("key").toString();
        if (StringUtils.isNotBlank(lang)) {
            // The check ignores case, so a key differing from the current language only by case
            // counts as the same language.
            if (lang.equalsIgnoreCase(RequestContext.get().getLang().name())) {
                return;
            }
            // The language number itself becomes the callback id, which is how confirmCallBack
            // tells a language answer from an appearance-mode answer.
            ConfirmCallBackListener callBackListener = new ConfirmCallBackListener(lang, this);
            this.getView().showConfirm(
                    ResManager.loadKDString("\u5207\u6362\u8bed\u8a00\u9700\u8981\u5237\u65b0\u540e\u751f\u6548\uff0c\u662f\u5426\u5237\u65b0\uff1f", "PersonalSettingNewPlugin_3", BOS_PORTAL_PLUGIN),
                    MessageBoxOptions.YesNo, callBackListener);
        }
    }

    /**
     * Applies an appearance mode from the mode custom control; switching to "light", or between
     * two non-light modes, happens at once, while leaving "light" first asks the user.
     */
    private void showConfirm(String args) {
        if (StringUtils.isBlank(args)) {
            return;
        }
        Map<String, Object> map = (Map) SerializationUtils.fromJsonString(args, Map.class);
        if (map.get("key") == null) {
            return;
        }

        String mode = map.get("key").toString();
        if ("light".equals(mode)) {
            this.switchAppearanceMode(mode);
            return;
        }
        // Example: stored mode "light" and requested "dark" goes on to the confirmation; stored
        // "dark" and requested some other non-light mode switches at once.
        String currentMode = personalSettingService.getAppearanceMode(RequestContext.get().getCurrUserId());
        if (!"light".equals(currentMode)) {
            this.switchAppearanceMode(mode);
            return;
        }
        // leaving the light mode asks for confirmation first
        Map<Integer, String> btnNameMaps = new HashMap<>(16);
        // Custom captions are mapped onto the Cancel and Yes results; confirmCallBack applies the
        // mode only when the result is Yes.
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("\u53d6\u6d88", "PersonalSettingNewPlugin_7", BOS_PORTAL_PLUGIN));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("\u7acb\u5373\u4f53\u9a8c", "PersonalSettingNewPlugin_8", BOS_PORTAL_PLUGIN));
        String msg = ResManager.loadKDString("\u6697\u9ed1\u6a21\u5f0fBeta\u4e3a\u62a2\u5148\u4f53\u9a8c\u7248\u672c\uff0c\u786e\u8ba4\u8981\u542f\u7528\u5417\uff1f", "PersonalSettingNewPlugin_6", BOS_PORTAL_PLUGIN);
        // The requested mode is carried in the callback id after the "switchAppearanceMode_"
        // prefix, e.g. "switchAppearanceMode_dark".
        ConfirmCallBackListener callBackListener = new ConfirmCallBackListener("switchAppearanceMode_" + mode, this);
        this.getView().showConfirm(msg, "", MessageBoxOptions.OKCancel,
                ConfirmTypes.Save, callBackListener, btnNameMaps);
    }

    /**
     * Stores the mode first, then asks the client to apply it and sets the custom control data so
     * the selector shows the same mode.
     */
    private void switchAppearanceMode(String mode) {
        personalSettingService.modifyAppearanceMode(RequestContext.get().getCurrUserId(), mode);
        IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
        proxy.addAction("setAppearanceMode", mode);

        CustomControl customControl = this.getControl("modecustomcontrol");
        customControl.setData(mode);
    }

    /**
     * Handles both kinds of confirmation: ids with the appearance-mode prefix apply the mode on
     * Yes, and every other id is taken as a language number.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);

        String callBackId = evt.getCallBackId();
        if (callBackId.startsWith("switchAppearanceMode_")) {
            if (MessageBoxResult.Yes.equals(evt.getResult())) {
                // Removing the prefix recovers the mode, e.g. "switchAppearanceMode_dark" becomes
                // "dark"; the prefix contains no regex metacharacters, so replaceAll acts as a
                // plain replace.
                this.switchAppearanceMode(callBackId.replaceAll("switchAppearanceMode_", ""));
            }
            return;
        }

        // Only an explicit No stops the language change; any other result goes on.
        if (MessageBoxResult.No == evt.getResult()) {
            return;
        }

        this.switchLanguage(callBackId);

        // After the session language is edited, the whole client is reloaded at its context path
        // so every form renders in the new language.
        IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
        Map<String, String> mpURL = new HashMap<>(2);
        RequestContext context = RequestContext.get();
        mpURL.put("url", context.getClientFullContextPath());
        mpURL.put("openStyle", "0");
        proxy.addAction("openUrl", mpURL);
    }

    /**
     * Writes the language into the user's global session only when the current account offers it;
     * blank request context or the language already in use leaves the session untouched.
     */
    private void switchLanguage(String sysLang) {
        RequestContext rc = RequestContext.get();
        if (rc == null) {
            return;
        }
        String oldLanguage = rc.getLang().name();

        if (sysLang.equals(oldLanguage)) {
            return;
        }

        boolean needChange = false;
        // The tenant code is used first to resolve the account, and the variable is reused later
        // for the global session id.
        String sessionId = rc.getTenantCode();
        Account currentCenter = AccountUtils.getCorrectAccount(rc.getAccountId(), sessionId);
        // only switch to a language that the account offers
        List<Language> languageList = LanguageService.getAllLanguage(currentCenter);
        // Account languages are compared ignoring case; the first match stops the scan.
        for (Language langObj : languageList) {
            if (sysLang.equalsIgnoreCase(langObj.getNumber())) {
                needChange = true;
                break;
            }
        }
        if (needChange) {
            sessionId = rc.getGlobalSessionId();
            SessionManager.editSessionValue(sessionId, "language", sysLang);
        }
    }

    /**
     * In the old layout any control key with the theme prefix is answered with a new Vector tied
     * to this view and listener, so clicks on such keys reach click.
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        if (!isNewPortal()) {
            String key = e.getKey();
            if (key.startsWith("theme_")) {
                Vector vector = new Vector();
                vector.setKey(key);
                vector.setView(this.getView());
                vector.addClickListener(this);
                e.setControl(vector);
            }
        }
    }

    /**
     * Shows the selected business role, or a localized placeholder when the cache holds an empty
     * string; the cached value is otherwise parsed as a role id.
     */
    private void initBizRole() {
        String userIdStr = RequestContext.get().getUserId();
        Long userId = Long.valueOf(userIdStr);
        String selBizRole = UserBizRoleCache.getSelBizRole(userId);
        if (selBizRole.equals("")) {
            this.getModel().setValue(BIZROLE, ResManager.loadKDString("\u65e0", "PersonalSettingPlugin_0", BOS_PORTAL_PLUGIN));

        } else {
            Long bizRoleId = Long.valueOf(selBizRole);
            DynamicObject bizRole = BusinessDataServiceHelper.loadSingle(bizRoleId, "perm_busirole");
            String bizRoleName = bizRole.get("name").toString();
            this.getModel().setValue(BIZROLE, bizRoleName);
        }
    }


    /**
     * Fills the panel for the current user; when the enabled user record cannot be loaded only the
     * request context's user name is shown, and avatar, department, proverb, account, themes,
     * language, mode, organization and partner stay untouched.
     */
    private void initUserInfo() {

        String userIdStr = RequestContext.get().getUserId();

        long userId = Long.parseLong(userIdStr);
        // Only these fields are selected, including the entryentity rows that hold the part-time
        // flag and department per job.
        String selectFields = "id, name, picturefield, ispartjob, dpt, position,entryentity";
        QFilter idFilter = new QFilter("id", "=", userId);
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        QFilter[] filters = {idFilter, enableFilter};

        // Both filters must match, so a disabled user is treated as not found.
        DynamicObject userObj = BusinessDataServiceHelper.loadSingleFromCache("bos_user", selectFields, filters);

        if (userObj == null) {
            this.getModel().setValue("user", RequestContext.get().getUserName());
            return;
        }


        // The avatar path comes from ImageUtil for the current user, not from the loaded picture
        // field.
        Image icon = this.getControl("icon");
        String imageUrl = ImageUtil.getCurrentUserAvatarPath(true);

        icon.setUrl(imageUrl);

        this.getModel().setValue("user", userObj.getString("name"));

        // department of the first main (not part-time) job
        DynamicObjectCollection entryCol = userObj.getDynamicObjectCollection("entryentity");
        // Takes the first job row whose part-time flag is false and stops there, even when that
        // row has no department, so later rows are never used.
        if (entryCol != null && !entryCol.isEmpty())
            for (DynamicObject entry : entryCol) {
                if (entry.getBoolean("ispartjob"))
                    continue;

                DynamicObject dpt = (DynamicObject) entry.getDynamicObject("dpt");
                if (dpt != null) {
                    this.getModel().setValue("mainorg", dpt.get("name"));
                }
                break;
            }

        this.getModel().setValue("proverbs", genProverbs());
        logger.info("genProverbs()::" + genProverbs());

        this.getModel().setValue("account", getAccountName());

        QFilter[] themeFilters = {new QFilter(ENABLE, "=", "1")};
        DynamicObject[] theme = getEnableThemeListSort();

        // The flexpanelap112 panel is hidden when YZJSpecialEditionUtils.isOpenYunzhiJiaSetting()
        // returns true.
        Boolean visible = !YZJSpecialEditionUtils.isOpenYunzhiJiaSetting();
        this.getView().setVisible(visible,"flexpanelap112");

        initTheme(theme);

        // Language list and appearance mode exist only in the new layout.
        if (isNewPortal()) {
            initLang();
            initAppearanceMode();
        }

        // The user type is read before the organization step because initBusPartner needs it to
        // decide visibility.
        Integer type = getType(userId);
        initOrg(userId);
        initBusPartner(type);
    }

    /**
     * Selects the stored appearance mode in the mode control; a blank stored value leaves the
     * control's own default.
     */
    private void initAppearanceMode() {
        long userId = RequestContext.get().getCurrUserId();
        String mode = personalSettingService.getAppearanceMode(userId);
        if (StringUtils.isNotBlank(mode)) {
            CustomControl control = this.getControl("modecustomcontrol");
            control.setData(mode);
        }
    }

    /**
     * Loads enabled themes (enable "1") with their display fields, ordered by createtime;
     * protected so a subclass can change which themes initTheme receives.
     */
    protected DynamicObject[] getEnableThemeListSort() {
        QFilter[] themeFilters = {new QFilter(ENABLE, "=", "1")};
        DynamicObject[] theme = BusinessDataServiceHelper.load("bas_uitheme", "id,number, name, version," +
                "thumbnail,color,background,content,isdefault", themeFilters, "createtime");
        return theme;
    }

    /**
     * Asks for the base type of this single user; returns null when the helper returns a null or
     * empty map, and the map's value, possibly null, otherwise.
     */
    private Integer getType(Long userId) {
        List<Long> userIds = new ArrayList<>();
        userIds.add(userId);
        Map<Long, Integer> types = UserServiceHelper.getUserBaseTypeByIds(userIds);
        if (types != null && types.size() > 0) {
            Integer type = types.get(userId);
            return type;
        }
        return null;
    }

    private String[] getThemeKeys() {
        DynamicObject[] theme = UserServiceHelper.getDefaultUIThemeNumAndVerList();
        String[] themeArr = new String[theme.length];
        for (int i = 0; i < theme.length; i++) {
            String number = (String) theme[i].get("number");
            themeArr[i] = KEY_THEME_FRONT + number;
        }
        return themeArr;
    }

    private void newPortalDisplay() {
        // Hides the new-portal button when the new portal is not enabled; showNewPortal checks the
        // same parameter again at click time.
        boolean enable = ParameterService.enableNewPortal();
        if (!enable) {
            this.getView().setVisible(Boolean.FALSE, BTN_NEWPORTAL);
        }
    }

    /**
     * The business-role panel stays visible only when the parameter isenablesinglebizrole parses
     * as true; Boolean.parseBoolean accepts "true" in any case, and a missing value hides the
     * panel.
     */
    private void bizRoleDisplay() {
        Map<String, Object> paramMap = BaseAppParameterServiceHelper.getParameterFromCache();
        Object isEnableSingleBizRole = paramMap.get("isenablesinglebizrole");
        if (null == isEnableSingleBizRole || !Boolean.parseBoolean(isEnableSingleBizRole.toString())) {
            this.getView().setVisible(false, "flexpanelap113");
        }
    }

    /**
     * Picks a random enabled proverb for the current time of day, or null when proverbs are hidden.
     */
    private String genProverbs() {
        // A failing parameter read is logged and leaves tabKey null, which is treated as proverbs
        // not hidden.
        Object tabKey = null;
        try {
            tabKey = SystemParamServiceHelper.getPublicParameter("hide_proverbs");
        } catch (Exception e) {
            logger.error("SystemParamServiceHelper.getPublicParamete:::" + tabKey);
        }
        logger.info("hide_proverbs::" + tabKey);
        // Only a Boolean true hides proverbs; any other type, such as a String, lets them show.
        if (tabKey instanceof Boolean && (Boolean) tabKey) {
            return null;
        }
        DynamicObject[] provObj = null;
        String selectProperties = DESCRIPTION;
        SecureRandom r = new SecureRandom();
        Calendar c = Calendar.getInstance();
        // Hour buckets by the server's local clock: 6 to 11 one group, 12 its own group, 13 to 17
        // another, and every other hour, 18 through 5, the night group; e.g. 12:30 gives hour 12
        // and the noon query.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        String[] proverbs = null;
        if (hour >= 6 && hour < 12) {
            QFilter f = new QFilter(GROUP_NUMBER, "=", "moring");
            QFilter f1 = new QFilter(ENABLE, "=", "1");
            QFilter[] filters = {f, f1};
            provObj = BusinessDataServiceHelper.load(ENTITY_ID_PROVERBS, selectProperties, filters);
        } else if (hour >= 12 && hour < 13) {
            QFilter f = new QFilter(GROUP_NUMBER, "=", "noon");
            QFilter f1 = new QFilter(ENABLE, "=", "1");
            QFilter[] filters = {f, f1};
            provObj = BusinessDataServiceHelper.load(ENTITY_ID_PROVERBS, selectProperties, filters);
        } else if (hour >= 13 && hour < 18) {
            QFilter f = new QFilter(GROUP_NUMBER, "=", "afternoon");
            QFilter f1 = new QFilter(ENABLE, "=", "1");
            QFilter[] filters = {f, f1};
            provObj = BusinessDataServiceHelper.load(ENTITY_ID_PROVERBS, selectProperties, filters);
        } else {
            QFilter f = new QFilter(GROUP_NUMBER, "=", "night");
            QFilter f1 = new QFilter(ENABLE, "=", "1");
            QFilter[] filters = {f, f1};
            provObj = BusinessDataServiceHelper.load(ENTITY_ID_PROVERBS, selectProperties, filters);
        }
        // No enabled proverb in the bucket gives null, so the proverbs field is cleared.
        if (provObj == null || provObj.length == 0) {
            return null;
        }
        proverbs = new String[provObj.length];
        for (int i = 0; i < provObj.length; i++) {
            proverbs[i] = provObj[i].getString(DESCRIPTION);
        }
        // With one proverb it is returned directly; with three, nextInt(3) picks index 0, 1 or 2
        // with equal chance.
        if (proverbs.length == 1) {
            return proverbs[0];
        }
        return proverbs[r.nextInt(proverbs.length)];

    }

    private void deleteContrals(Container iconPanel, DynamicObject[] theme) {
        for (DynamicObject dynamicObject : theme) {
            String number = (String) dynamicObject.get("number");
            iconPanel.deleteControls(KEY_THEME_FRONT + number);
        }
    }


    /**
     * Resolves the organization shown in the panel and stores its id in the page cache under "org"
     * for the settings dialog; when the organization manage mode equals 1 the organization panel
     * is hidden and nothing is stored.
     */
    private void initOrg(long userId) {
        boolean isSingOrg = OrgUnitServiceHelper.getOrgmanageMode() == 1 ? true : false;
        if (isSingOrg) {
            this.getView().setVisible(false, "flexpanelap111");
            return;
        }


        // Order of fallbacks: the cache's changed login organization, then resetHasPermLoginOrg
        // with the current login org, then the current login org itself if nonzero; e.g. 0 from
        // the first, 100 as current and null from the reset yields 100.
        Long newOrgId = UserHasPermOrgCache.processChangeLoginOrg(String.valueOf(userId), null);
        if (newOrgId == null || newOrgId.equals(0L)) {
            long curLoginOrgId = RequestContext.get().getOrgId();
            newOrgId = UserHasPermOrgCache.resetHasPermLoginOrg(userId, curLoginOrgId);
            if (newOrgId == null && curLoginOrgId != 0) {
                newOrgId = curLoginOrgId;
            }
        }
        // With no organization left, both the model field and the page cache are cleared to empty
        // strings so later dialogs see no organization.
        if (newOrgId == null || newOrgId.equals(0L)) {
            this.getModel().setValue("org", "");
            this.getPageCache().put("org", "");
            return;
        }

        // The field gets the localized name and the cache the primary key as text; a missing
        // record leaves both untouched.
        DynamicObject orgObj = BusinessDataServiceHelper.loadSingleFromCache(newOrgId, "bos_org", "name");
        if (orgObj != null) {
            this.getModel().setValue("org", orgObj.getLocaleString("name"));
            this.getPageCache().put("org", orgObj.getPkValue().toString());
        }
    }

    /**
     * Shows the business-partner row only when the public parameter enable_switch_bizpartner
     * parses as true; a failure while reading it is logged and treated as disabled.
     */
    private void initBusPartner(Integer type) {
        boolean enableSwitchBizPartner = false;
        try {
            SystemParamService systemParamService = ServiceFactory.getService(SystemParamService.class);
            Object enable_switch_bizpartner = systemParamService.loadPublicParameterFromCache("enable_switch_bizpartner");
            if (enable_switch_bizpartner != null && Boolean.parseBoolean(enable_switch_bizpartner.toString())) {
                enableSwitchBizPartner = true;
            }
        } catch (Exception e) {
            logger.info(e.getMessage());
        }

        // hidden when switching is disabled or for user type 100
        if (!enableSwitchBizPartner || "100".equals(String.valueOf(type))) {
            this.getView().setVisible(false, "flexpanelbuspartner");
            return;
        }
        // The name comes from the session's partner id; a blank name leaves the buspartner field
        // as it was.
        String name = PortalUserUtils.getBusPartnerName(RequestContext.get().getBizPartnerId());
        if (StringUtils.isNotBlank(name)) {
            this.getModel().setValue("buspartner", name);
        }
    }

    /**
     * Returns the account name for the request's account id, or an empty string when no account is
     * found.
     */
    private String getAccountName() {
        Account account = AccountUtils.getAccountById(RequestContext.get().getAccountId());
        if (account != null)
            return account.getAccountName();
        return "";
    }

    /**
     * Dispatches every registered click by control key; sources that are not controls are ignored,
     * and theme keys act only in the old layout.
     */
    @Override
    public void click(EventObject evt) {
        if (!(evt.getSource() instanceof Control)) {
            return;
        }
        Control c = (Control) evt.getSource();
        String key = c.getKey();
        if (key.startsWith(KEY_THEME_FRONT)) {
            if (!this.isNewPortal()) {
                this.switchTheme(key);
            }
            return;
        }
        switch (key) {
            // In the new layout the settings and about dialogs also close the personal-center
            // slide so the modal is not left behind it.
            case BTN_SETTING:
                showPersonInformationFrom();
                if (this.isNewPortal()) {
                    this.closePersonalCenter();
                }
                break;
            case BTN_LANG:
            case BTN_ABOUT:
                showAboutForm();
                if (this.isNewPortal()) {
                    this.closePersonalCenter();
                }
                break;
            case BTN_LOGINOUT:
                this.loginout();
                break;
            case BTN_NEWPORTAL:
                showNewPortal();
                break;
            case BTN_OLDPORTAL:
                backToOldVersion();
                break;
            case SVG_SWITCH_TENANT:
                showSwitchTenant();
                break;
            case SVG_SWITCH_ORG:
                showSwitchOrg();
                break;

            case SVG_SWITCH_BUSPARTNER:
                showSwitchBusPartner();
                break;

            case SVG_SWITCH_BIZROLE:
                showSwitchBizRole();
                break;
            case SVG_SWITCH_THEME:
                switchTheme();
                break;
            // The more labels and title labels open the message center without a focused item, tab
            // 1 for tasks and tab 2 for messages.
            case LABEL_NOTIFYMORE:
                showTaskForm(0L, 1);
                break;
            case LABEL_NOTIFY_TITLE:
                showTaskForm(0L, 1);
                break;
            case LABEL_MSGMORE:
                showTaskForm(0L, 2);
                break;
            case LABEL_MSG_TITLE:
                showTaskForm(0L, 2);
                break;
            case SERVICE_PANEL:
                // A false result means the cloud settings or product instance code are missing, so
                // a plain confirmation is shown; every other outcome has already shown its own
                // message.
                boolean requestUserCenter = requestUserCenter();
                if (!requestUserCenter)
                    this.getView().showConfirm(ResManager.loadKDString("\u65e0\u6cd5\u767b\u9646\u7528\u6237\u4e2d\u5fc3\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458", "PersonalSettingPlugin_2", "bos-portal-plugin"), MessageBoxOptions.OK);
                break;

            case BLANK_PANEL:
                // Asks the client to close this slide bill when the empty area beside it is
                // clicked.
                this.getView().executeClientCommand(CLIENT_COMMAND_BILL_CLOSE, BILL_PERSONAL_INFO_ID);
                break;
            case BTN_USERCENTER:
                boolean userCenter = requestUserCenter();
                if (!userCenter)
                    this.getView().showConfirm(ResManager.loadKDString("\u65e0\u6cd5\u767b\u9646\u7528\u6237\u4e2d\u5fc3\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458", "PersonalSettingPlugin_2", "bos-portal-plugin"), MessageBoxOptions.OK);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a showSlideBill action with show false for the personal-center form, closing that
     * slide on the client.
     */
    private void closePersonalCenter() {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);

        Map<String, Object> o1 = new HashMap<>(1);
        o1.put("formId", "bos_portal_personalcenter");
        o1.put("show", Boolean.FALSE);
        proxy.addAction("showSlideBill", o1);
    }

    /**
     * Sets the "title" metadata of the new-layout controls to localized text, giving each icon its
     * hover tooltip.
     */
    private void setToolTips() {
        Map<String, Object> settingMap = new HashMap<>();
        settingMap.put("title", ResManager.loadKDString("\u8bbe\u7f6e", "PersonalSettingNewPlugin_0", BOS_PORTAL_PLUGIN));
        this.getView().updateControlMetadata(BTN_SETTING, settingMap);
        Map<String, Object> logoutMap = new HashMap<>();
        logoutMap.put("title", ResManager.loadKDString("\u9000\u51fa", "PersonalSettingNewPlugin_1", BOS_PORTAL_PLUGIN));
        this.getView().updateControlMetadata(BTN_LOGINOUT, logoutMap);
        Map<String, Object> langMap = new HashMap<>();
        langMap.put("title", ResManager.loadKDString("\u5207\u6362\u8bed\u8a00", "PersonalSettingNewPlugin_2", BOS_PORTAL_PLUGIN));
        this.getView().updateControlMetadata("langcustomcontrol", langMap);
        Map<String, Object> orgMap = new HashMap<>();
        orgMap.put("title", ResManager.loadKDString("\u5207\u6362\u7ec4\u7ec7", "PersonalSettingNewPlugin_4", BOS_PORTAL_PLUGIN));
        this.getView().updateControlMetadata(SVG_SWITCH_ORG, orgMap);
        Map<String, Object> buspartnerMap = new HashMap<>();
        buspartnerMap.put("title", ResManager.loadKDString("\u5207\u6362\u5546\u52a1\u4f19\u4f34", "PersonalSettingNewPlugin_5", BOS_PORTAL_PLUGIN));
        this.getView().updateControlMetadata(SVG_SWITCH_BUSPARTNER, buspartnerMap);
    }

    /**
     * The grid key decides the kind: task rows give taskid and open tab 1, any other grid gives
     * messageid and opens tab 2; a missing row entity falls back to id 0, the same value the more
     * labels pass.
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        CardEntry cardEntry = (CardEntry) evt.getSource();
        if (NOTIFY_ENTITY.equals(cardEntry.getEntryKey())) {
            DynamicObject taskObj = this.getModel().getEntryRowEntity(NOTIFY_ENTITY, evt.getRow());
            long taskId = 0;
            if (taskObj != null)
                taskId = taskObj.getLong("taskid");
            showTaskForm(taskId, 1);
        } else {
            DynamicObject msgObj = this.getModel().getEntryRowEntity(MSG_ENTITY, evt.getRow());
            long messageId = 0;
            if (msgObj != null) {
                messageId = msgObj.getLong("messageid");
            }
            showTaskForm(messageId, 2);
        }
    }


    /**
     * Opens the personal settings dialog with the organization name from the model and its id from
     * the page cache; the "personInfo" close id brings the result back to updateUserImage.
     */
    private void showPersonInformationFrom() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_personalsettings");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("orgName", this.getModel().getValue("org"));
        parameter.setCustomParam("org", this.getPageCache().get("org"));
        CloseCallBack closeCallBack = new CloseCallBack(this, "personInfo");
        parameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(parameter);
    }

    private void showAboutForm() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_portal_about_new");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(false);
        parameter.setShowClose(false);
        // the dialog height depends on the license mode and the number of versions
        ILicenseService licenseService = ServiceFactory.getService(ILicenseService.class);
        int modelType = licenseService.getModeType();
        if (modelType == 2) {
            StyleCss styleCss = new StyleCss();
            styleCss.setHeight("456px");
            parameter.getOpenStyle().setInlineStyleCss(styleCss);
        } else {
            int count = VersionService.getVersionCount();
            if (ModeTypeUtils.isEducation() || count < 2) {
                StyleCss styleCss = new StyleCss();
                styleCss.setHeight("346px");
                parameter.getOpenStyle().setInlineStyleCss(styleCss);
            }
        }

        this.getView().showForm(parameter);
    }

    /**
     * Opens the relative logout path with openStyle "0", the same style used to reload after a
     * language change.
     */
    private void loginout() {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        Map<String, String> mpURL = new HashMap<>();
        String logoutUrl = "auth/logout.do";
        mpURL.put("url", logoutUrl);
        mpURL.put("openStyle", "0");
        proxy.addAction("openUrl", mpURL);
    }

    /**
     * Refreshes into the new portal only when the parameter enables it, otherwise shows a message;
     * backToOldVersion passes false to the same utility.
     */
    private void showNewPortal() {
        boolean enableNewPortal = ParameterService.enableNewPortal();
        if (!enableNewPortal) {
            this.getView().showMessage(
                    ResManager.loadKDString(
                            "\u65b0\u95e8\u6237\u529f\u80fd\u6682\u672a\u5f00\u542f\uff0c\u8bf7\u5148\u8054\u7cfb\u7ba1\u7406\u5458\u5f00\u542f",
                            "PersonalSettingPlugin_21",
                            BOS_PORTAL_PLUGIN)
            );
            return;
        }

        NewPortalUtils.refreshPortal(this.getView(), true);
    }

    /**
     * Modal tenant switch; its returned map's "name" is written to the account field in
     * closedCallBack.
     */
    private void showSwitchTenant() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("pc_main_switchtenant");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack closeCallBack = new CloseCallBack(this, SVG_SWITCH_TENANT);
        parameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(parameter);
    }

    /**
     * Lists business partners limited to those linked to the current user and preselects the
     * session's partner; the result map carries busPartnerId, busPartnerName and setDefault.
     */
    private void showSwitchBusPartner() {
        ListShowParameter parameter = ShowFormHelper.createShowListForm("bd_bizpartner", false, 0, true);
        parameter.setFormId("pc_main_switchpartner");
        parameter.setCaption(ResManager.loadKDString("\u5207\u6362\u5546\u52a1\u4f19\u4f34", "PersonalSettingPlugin_18", BOS_PORTAL_PLUGIN));
        CloseCallBack closeCallBack = new CloseCallBack(this, SVG_SWITCH_BUSPARTNER);
        parameter.setCloseCallBack(closeCallBack);
        long lUserId = Long.parseLong(RequestContext.get().getUserId());
        List<Long> ids = UserServiceHelper.getBizPartnerByUserId(lUserId);
        setSwitchBusPartnerFilters(parameter, ids);
        setSelectedBusPartner(parameter, ids);
        this.getView().showForm(parameter);
    }

    /**
     * Lists organizations the user has permission for and preselects the login organization; the
     * result map carries orgId, orgName and setDefault.
     */
    private void showSwitchOrg() {
        ListShowParameter parameter = ShowFormHelper.createShowListForm("bos_org", false, 0, true);
        parameter.setFormId("pc_main_switchorg");
        parameter.setCaption(ResManager.loadKDString("\u5207\u6362\u7ec4\u7ec7", "PersonalSettingPlugin_20", BOS_PORTAL_PLUGIN));
        CloseCallBack closeCallBack = new CloseCallBack(this, SVG_SWITCH_ORG);
        parameter.setCloseCallBack(closeCallBack);
        setSwitchOrgFilters(parameter);
        setSelectedOrg(parameter);
        this.getView().showForm(parameter);
    }

    /**
     * Lists the user's business roles and preselects the chosen one; the result map carries
     * bizRoleId.
     */
    private void showSwitchBizRole() {
        ListShowParameter parameter = ShowFormHelper.createShowListForm("perm_busirole", false, 0, true);
        parameter.setFormId("perm_switchbizrole");
        parameter.setCaption(ResManager.loadKDString("\u5207\u6362\u4e1a\u52a1\u89d2\u8272", "PersonalSettingPlugin_6", BOS_PORTAL_PLUGIN));
        CloseCallBack closeCallBack = new CloseCallBack(this, SVG_SWITCH_BIZROLE);
        parameter.setCloseCallBack(closeCallBack);
        setSwitchBizRoleFilters(parameter);
        setSelectedBizRole(parameter);
        this.getView().showForm(parameter);
    }

    /**
     * Appends two filters to the list: ids among the user's permitted organizations, and
     * structure.view limited to view 15.
     */
    private void setSwitchOrgFilters(ListShowParameter parameter) {
        List<QFilter> qFilters = parameter.getListFilterParameter().getQFilters();
        long lUserId = RequestContext.get().getCurrUserId();
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getUserHasPermOrgs(lUserId, true);
        QFilter orgFilter = new QFilter("id", "in", hasPermOrgResult.getHasPermOrgs());
        qFilters.add(orgFilter);
        List<Long> list = new ArrayList<Long>(2);
        list.add(15L);
        QFilter viewFilter = new QFilter("structure.view", "in", list);
        qFilters.add(viewFilter);
    }

    /**
     * Restricts the list to the given partner ids; the same ids also decide whether a preselection
     * is made.
     */
    private void setSwitchBusPartnerFilters(ListShowParameter parameter, List<Long> ids) {
        List<QFilter> qFilters = parameter.getListFilterParameter().getQFilters();
        QFilter filter = new QFilter("id", "in", ids);
        qFilters.add(filter);
    }

    /**
     * Restricts the list to the role ids cached for the user.
     */
    private void setSwitchBizRoleFilters(ListShowParameter parameter) {
        List<QFilter> qFilters = parameter.getListFilterParameter().getQFilters();
        long userId = Long.parseLong(RequestContext.get().getUserId());
        QFilter bizRoleFilter = new QFilter("id", "in", UserBizRoleCache.getUserBizRoles(userId));
        qFilters.add(bizRoleFilter);
    }

    /**
     * A login organization of 0 means none, so no row is preselected; otherwise the organization
     * must exist under view 15 or 1 to be preselected.
     */
    private void setSelectedOrg(ListShowParameter parameter) {
        long orgId = RequestContext.get().getOrgId();
        if (orgId == 0) {
            return;
        }
        QFilter orgFilter = new QFilter("id", "=", orgId);
        List<Long> list = new ArrayList<Long>(2);
        list.add(15L);
        list.add(1L);
        QFilter viewFilter = new QFilter("structure.view", "in", list);
        QFilter[] filters = {viewFilter, orgFilter};

        DynamicObject dynamicObject = (DynamicObject) BusinessDataServiceHelper.loadSingleFromCache(
                "bos_org", "id", filters);
        if (dynamicObject == null) {
            return;
        }
        parameter.setSelectedRow(dynamicObject.getPkValue());

    }

    /**
     * Preselects the session's partner only when it is among the user's partner ids; a null id or
     * one outside the list selects nothing.
     */
    private void setSelectedBusPartner(ListShowParameter parameter, List<Long> ids) {
        Long busPartnerId = RequestContext.get().getBizPartnerId();
        logger.info("\u4e0a\u4e0b\u6587\u5546\u52a1\u4f19\u4f34id\uff1a" + busPartnerId);

        if (busPartnerId == null || !ids.contains(busPartnerId)) {
            return;
        }
        parameter.setSelectedRow(busPartnerId);

    }

    /**
     * An empty cached role is stored as null and nothing is preselected; otherwise the role is
     * looked up by id and its key is preselected if found.
     */
    private void setSelectedBizRole(ListShowParameter parameter) {
        long userId = Long.parseLong(RequestContext.get().getUserId());
        String selBizRole = UserBizRoleCache.getSelBizRole(userId);
        if (selBizRole.equals("")) {
            UserBizRoleCache.setSelBizRole(userId, null);
            return;
        }
        QFilter[] filters = {new QFilter("id", "=", Long.parseLong(selBizRole))};
        DynamicObject dynamicObject = (DynamicObject) BusinessDataServiceHelper.loadSingleFromCache(
                "perm_busirole", "bizrole", filters);
        if (dynamicObject == null) {
            return;
        }
        parameter.setSelectedRow(dynamicObject.getPkValue());

    }

    /*
    Toggles the theme switch panel.
     */
    private void switchTheme() {
        // Any flag other than "1", including no cached value, opens the panel.
        String showFlag = this.getPageCache().get(SWITCHTHEMEPANEL_SHOW);
        if ("1".equals(showFlag)) {
            showSwitchThemePanel(false);
        } else {
            showSwitchThemePanel(true);
        }
    }

    private DynamicObject getDefaultTheme(DynamicObject[] themes) {

        for (DynamicObject dynamicObject : themes) {
            Boolean isDefault = (Boolean) dynamicObject.get(ISDEFAULT);
            if (isDefault) {
                return dynamicObject;
            }
        }
        return null;
    }

    private Map<String, Object> getModifyTheme(DynamicObject theme) {
        String name = theme.get("name").toString();
        String content = (String) theme.get(CONTENT);
        Map<String, Object> themeMap = new HashMap<>();
        Map contentMap = (Map) JSON.parse(content);
        themeMap.put("name", name);
        themeMap.put(CONTENT, contentMap);
        return themeMap;
    }

    /**
     * Sets visibility and writes "1" or "0" to the page cache together, so the next switchTheme()
     * call toggles correctly even across requests.
     */
    public void showSwitchThemePanel(boolean isVisible) {
        this.getView().setVisible(isVisible, "switchthemepanel");
        this.getPageCache().put(SWITCHTHEMEPANEL_SHOW, isVisible ? "1" : "0");
    }

    /**
     * Starts both loaders; each shows its loading panel and queues its own client callback, so the
     * two lists fill independently.
     */
    private void showAllMsg() {
        sendNotificationAction();
        sendMessageAction();

    }

    /**
     * Hides the task list and the empty mark panel and shows the loading image until the
     * showNotification callback arrives.
     */
    private void sendNotificationAction() {
        Image image = this.getControl(KEY_MARK_IMAGE);
        image.setUrl(LOADING_IMAGE_URL);
        this.getView().setVisible(Boolean.FALSE, "taskflexpanelap");
        this.getView().setVisible(Boolean.FALSE, "markpanel");
        this.getView().setVisible(Boolean.TRUE, KEY_MARK_LOADING_PANEL);
        sendAction("showNotification");
    }

    /**
     * Loads up to five pending tasks; an empty or null result shows the empty mark panel,
     * otherwise the old rows are cleared and the new ones written in one batch.
     */
    private void showNotification() {
        this.getView().setVisible(Boolean.FALSE, KEY_MARK_LOADING_PANEL);
        String userId = RequestContext.get().getUserId();
        List<Map<String, Object>> notifyList = MessageCenterServiceHelper.getToHandleTasksMessage(Long.valueOf(userId), 5);
        if (notifyList == null || notifyList.isEmpty()) {
            this.getView().setVisible(Boolean.FALSE, "taskflexpanelap");
            this.getView().setVisible(Boolean.TRUE, "markpanel");
            return;
        }
        this.getView().setVisible(Boolean.TRUE, "taskflexpanelap");
        this.getView().setVisible(Boolean.FALSE, "markpanel");
        this.clearOldNotify(NOTIFY_ENTITY);
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        // The field order here must match the value order of each addRow below: id, title, text,
        // date.
        TableValueSetter vs = new TableValueSetter();
        vs.addField("taskid");
        vs.addField("notifytitle");
        vs.addField("notification");
        vs.addField("notifydate");
        for (Map<String, Object> notifyMap : notifyList) {
            String notification = String.valueOf(notifyMap.get("content"));
            // Example: content "<br/>Approve<br/>details" with handlestate "done" becomes
            // "Approve..." and then "Approve... done".
            notification = replaceHtmlLabel(notification);
            Object handlestate = notifyMap.get("handlestate");
            if (handlestate != null) {
                notification += ' ' + handlestate.toString();
            }
            Object notifydate = notifyMap.get("time");
            // Only Date values are turned into display text by TaskAndMsgUtil.caculateTime; other
            // values are written as they are.
            if (notifydate instanceof Date) {
                notifydate = TaskAndMsgUtil.caculateTime((Date) notifydate);
            }
            vs.addRow(notifyMap.get("id"), notifyMap.get("title"), notification, notifydate);
        }
        // Rows are created between beginInit and endInit, then the grid is pushed to the client
        // with updateView.
        model.batchCreateNewEntryRow(NOTIFY_ENTITY, vs);
        model.endInit();
        this.getView().updateView(NOTIFY_ENTITY);
    }

    /**
     * Asks the client to call back asynchronously with the given name.
     *
     * @param name
     */
    private void sendAction(String name) {
        // The callback is requested with duration 0 and async true; the client later calls
        // clientCallBack with this name.
        IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
        Map<String, Object> param = new HashMap<>();
        param.put("name", name);
        param.put("duration", 0);
        param.put("async", Boolean.TRUE);
        proxy.addAction("addClientCallBack", param);
    }

    /**
     * Keeps only the first line of the content, dropping leading line breaks.
     *
     * @param content
     * @return
     */
    private String replaceHtmlLabel(String content) {
        // Example: "<br/><br/>Hi<br/>x" drops the two leading tags by recursion, then cuts at the
        // next tag to give "Hi..."; text with no tag is returned unchanged, and a lone "<br/>"
        // becomes an empty string.
        int labelIndex = content.indexOf(HTML_NEWLINE_LABEL);
        if (labelIndex == -1) {
            return content;
        }
        if (labelIndex == 0) {
            return replaceHtmlLabel(content.substring(HTML_NEWLINE_LABEL.length()));
        }
        String substring = StringUtils.substringBefore(content, HTML_NEWLINE_LABEL);
        return substring + HTML_MORE_LABEL;
    }

    /**
     * Hides the message list and the no-message panel and shows the loading image until the
     * showMessage callback arrives.
     */
    private void sendMessageAction() {
        Image icon = this.getControl(KEY_MSG_IMAGE);
        icon.setUrl(LOADING_IMAGE_URL);
        this.getView().setVisible(Boolean.FALSE, "msgflexpanelap");
        this.getView().setVisible(Boolean.FALSE, NOMSG_PANEL);
        this.getView().setVisible(Boolean.TRUE, KEY_MSG_LOADING_PANEL);
        sendAction("showMessage");
    }

    /**
     * Loads up to five unread messages by the user id string; an empty or null result shows the
     * no-message panel, otherwise the grid is rebuilt like the task grid but from the createdate
     * field.
     */
    private void showMessage() {
        this.getView().setVisible(Boolean.FALSE, KEY_MSG_LOADING_PANEL);
        String userId = RequestContext.get().getUserId();
        List<Map<String, Object>> messageList = MessageCenterServiceHelper.getUnReadMessage(userId, 5);
        if (messageList == null ||
                messageList.isEmpty()) {
            this.getView().setVisible(Boolean.FALSE, "msgflexpanelap");
            this.getView().setVisible(Boolean.TRUE, NOMSG_PANEL);
            return;
        }
        this.getView().setVisible(Boolean.TRUE, "msgflexpanelap");
        this.getView().setVisible(Boolean.FALSE, NOMSG_PANEL);
        this.clearOldNotify(MSG_ENTITY);
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        TableValueSetter vs = new TableValueSetter();
        vs.addField("messageid");
        vs.addField("msgtitle");
        vs.addField("message");
        vs.addField("msgdate");
        for (Map<String, Object> messageMap : messageList) {
            String notification = String.valueOf(messageMap.get("content"));
            notification = replaceHtmlLabel(notification);
            Object handlestate = messageMap.get("handlestate");
            if (handlestate != null) {
                notification += ' ' + handlestate.toString();
            }
            Object notifydate = messageMap.get("createdate");
            if (notifydate instanceof Date) {
                notifydate = TaskAndMsgUtil.caculateTime((Date) notifydate);
            }
            vs.addRow(messageMap.get("id"), messageMap.get("title"), notification, notifydate);
        }
        model.batchCreateNewEntryRow(MSG_ENTITY, vs);
        model.endInit();
        this.getView().updateView(MSG_ENTITY);
    }

    /**
     * Removes every row of the entry so a reload replaces the list instead of appending to it.
     */
    private void clearOldNotify(String entryentityName) {
        this.getModel().deleteEntryData(entryentityName);
    }

    /**
     * Opens the message center on the given tab (1 tasks, 2 messages), focused on the given id.
     */
    private void showTaskForm(long id, int personCenterOpenType) {
        if (this.getView().getMainView() == null) {
            this.getView().openUrl("#/dform?formId=" + WF_TASKCENTERHOME);
            return;
        }
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("close", Boolean.TRUE);
        proxy.addAction("showSlideBill", paramMap);

        Map<String, Object> map = new HashMap<>();
        map.put("view", this.getView());
        map.put("appmainnumber", "wf_msg_center");
        map.put("appname", AppMetadataCache.getAppInfo("wftask").getName());
        Map<String, Object> customparameters = new HashMap<>(2);
        customparameters.put("tabType", personCenterOpenType);
        customparameters.put("messageId", id);
        map.put("customparameters", customparameters);

        OpenPageUtils.openApp("wftask", null, map, this.getView());
    }


    /**
     * Results arrive keyed by the close-callback id; a null or non-Map return, as from a dialog
     * closed without a choice, changes nothing.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String key = evt.getActionId();
        Object returnData = evt.getReturnData();
        if (returnData == null) {
            return;
        }
        if (!(returnData instanceof Map)) {
            return;
        }
        Map<String, Object> map = (Map<String, Object>) returnData;
        switch (key) {
            case SVG_SWITCH_TENANT:
                this.getModel().setValue("account", map.get("name"));
                break;
            case SVG_SWITCH_ORG:
                switchOrg(map);
                break;
            case SVG_SWITCH_BUSPARTNER:
                switchBusPartner(map);
                break;

            case SVG_SWITCH_BIZROLE:
                switchBizRole(map);
                break;
            // The theme key is matched but no action is taken for it.
            case SVG_SWITCH_THEME:
                break;
            case "personInfo":
                updateUserImage(map);
                break;
            default:
                break;
        }

    }

    /**
     * Uses the returned image path when present, otherwise the current avatar path, and updates
     * this panel's icon and the three user icons of the main view before sending the main view's
     * pending actions.
     */
    private void updateUserImage(Map<String, Object> map) {
        Object userImage = map.get("userImage");
        logger.info("PersonalSettingAbstract--updateUserImage--userImage:" + userImage);
        String image;
        if (userImage == null) {
            image = ImageUtil.getCurrentUserAvatarPath(true);
        } else {
            image = ImageUtil.getFullImageUrl(userImage.toString());
        }

        Image icon = this.getControl("icon");
        icon.setUrl(image);
        this.getView().updateView("icon");
        IFormView mainView = getView().getMainView();
        updateIconImage(mainView, image, "usericon");
        updateIconImage(mainView, image, "newusericon");
        updateIconImage(mainView, image, "usericonbrandup");
        this.getView().sendFormAction(mainView);
    }

    /**
     * Skips icon keys the given view does not contain, so each portal layout updates only the
     * icons it has.
     */
    private void updateIconImage(IFormView formView, String image, String icon) {
        Image usericon = formView.getControl(icon);
        if (usericon != null) {
            usericon.setUrl(image);
            formView.updateView(icon);
        }
    }

    /**
     * The result must hold orgId as a Long and setDefault as a Boolean; the default organization
     * is stored only when asked, while the current one is always switched and the page cache keeps
     * its id as text.
     */
    private void switchOrg(Map<String, Object> returnData) {
        long orgId = (Long) returnData.get("orgId");
        boolean setDefault = (Boolean) returnData.get("setDefault");
        if (setDefault)
            UserServiceHelper.setUserDefaultOrg(Long.parseLong(RequestContext.get().getUserId()), orgId);
        UserServiceHelper.switchUserDefaultOrg(orgId);

        this.getModel().setValue("org", returnData.get("orgName"));
        this.getPageCache().put("org", orgId + "");
    }

    /**
     * With setDefault the partner is saved as the default and set in the session; a failure there
     * is logged, a message is shown, and neither the field nor the page changes.
     */
    private void switchBusPartner(Map<String, Object> returnData) {
        long busPartnerId = (Long) returnData.get("busPartnerId");
        boolean setDefault = (Boolean) returnData.get("setDefault");
        if (setDefault) {
            try {
                setUserDefaultBusPartner(Long.parseLong(RequestContext.get().getUserId()), busPartnerId);
            } catch (Exception exception) {
                logger.info("\u5207\u6362\u5546\u52a1\u4f19\u4f34\u5e76\u8bbe\u4e3a\u9ed8\u8ba4\u5931\u8d25\uff0c\u539f\u56e0\uff1a" + exception.getMessage());
                this.getView().showMessage(ResManager.loadKDString("\u5207\u6362\u5546\u52a1\u4f19\u4f34\u5931\u8d25\u3002", "PersonalSettingPlugin_19", BOS_PORTAL_PLUGIN));
                return;
            }
        } else {
            // only the current session switches
            SessionManager.editSessionValue(RequestContext.get().getGlobalSessionId(), "bizPartnerId", String.valueOf(busPartnerId));
        }

        this.getModel().setValue("buspartner", returnData.get("busPartnerName"));

        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // The page is refreshed so the new partner applies everywhere.
        proxy.addAction("f5Refresh", null);


    }

    /**
     * Saves the default business partner of the user and applies it to the current session.
     */
    private void setUserDefaultBusPartner(long userID, long defaultId) throws Exception {
        DynamicObject defaultBusPartnerObj = PortalUserUtils.loadUserDefaultBusPartner(userID);
        if (defaultBusPartnerObj == null) {
            defaultBusPartnerObj = BusinessDataServiceHelper.newDynamicObject("bas_userdefaultorg");
            defaultBusPartnerObj.set("user", userID);
        }
        defaultBusPartnerObj.set("bizpartner", defaultId);
        DynamicObject[] dataEntities = {defaultBusPartnerObj};

        try (TXHandle h = TX.beginRequired()) {
            try {
                SaveServiceHelper.save(dataEntities);
                SessionManager.editSessionValue(RequestContext.get().getGlobalSessionId(), "bizPartnerId", String.valueOf(defaultId));
            } catch (Exception e) {
                h.markRollback();
                throw e;
            }
        }
    }

    private void backToOldVersion() {
        // Refreshes into the old portal, the counterpart of showNewPortal.
        NewPortalUtils.refreshPortal(this.getView(), false);
    }

    /**
     * Builds one item per enabled language with id, localized text and isSelected; only the item
     * whose number equals the current language name exactly is selected.
     */
    private void initLang() {
        List<EnabledLang> enabledLangs = InteServiceHelper.getEnabledLang();
        CustomControl customControl = this.getControl("langcustomcontrol");
        List<Map<String, Object>> items = new ArrayList(enabledLangs.size());
        String selectNum = RequestContext.get().getLang().name();
        for (EnabledLang enabledLang : enabledLangs) {
            Map<String, Object> map = new HashMap<>(16);
            String number = enabledLang.getNumber();
            LocaleString name = new LocaleString(enabledLang.getName());
            map.put("id", number);
            map.put("text", name);
            boolean isSelect = false;
            if (selectNum != null && selectNum.equals(number)) {
                isSelect = true;
            }
            map.put("isSelected", isSelect);
            items.add(map);
        }
        customControl.setData(items);
    }

    /**
     * Shows the name of the returned role; a missing bizRoleId leaves the field unchanged.
     */
    private void switchBizRole(Map<String, Object> returnData) {
        Long bizRoleId = (Long) returnData.get("bizRoleId");

        if (bizRoleId != null) {
            DynamicObject bizRole = BusinessDataServiceHelper.loadSingle(bizRoleId, PERM_BUSIROLE);
            String bizRoleName = bizRole.get("name").toString();
            this.getModel().setValue(BIZROLE, bizRoleName);
        }
    }

    /**
     * Opens the cloud user center through an authorization code.
     *
     * @return false when the cloud settings or the product instance code are missing, otherwise true
     */
    private boolean requestUserCenter() {
        RequestContext requestContext = RequestContext.get();
        // The product instance code is logged before the checks so a missing value can be traced.
        String prodInstCode = CloudLadderSkipUtils.getProdInstCode();
        logger.info(String.format("requestUserCenter.getprodInstCode:%s", prodInstCode));

        // Host, client id and secret are read from the NextCloud constants; any of them blank, or
        // a blank product instance code, makes the method return false.
        String userCenterHost = NextCloud.CLOUD_URL;
        String clientId = NextCloud.CLIENT_ID;
        String secret = NextCloud.CLIENT_SECRET;

        String uid = requestContext.getUid();

        // This is the only path that returns false; every later failure shows its own message and
        // still returns true.
        if (StringUtils.isBlank(userCenterHost) || StringUtils.isBlank(clientId) || StringUtils.isBlank(secret) || StringUtils.isBlank(prodInstCode))
            return false;

        Map<String, Object> accessTokenMap = UserAuthCenterHelper.getUserCenterAccessToken(clientId, secret, uid, prodInstCode, userCenterHost);

        // A null or empty token reply shows a no-information message.
        if (Objects.isNull(accessTokenMap) || accessTokenMap.isEmpty()) {
            getView().showMessage(ResManager.loadKDString("\u65e0\u6cd5\u8df3\u8f6c\u5230\u7528\u6237\u4e2d\u5fc3\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\uff0c\u9519\u8bef\u539f\u56e0\uff1a\u7528\u6237\u4e2d\u5fc3\u65e0\u8fd4\u56de\u4fe1\u606f\u3002", "PersonalSettingPlugin_9", BOS_PORTAL_PLUGIN));
            return true;
        }

        // Known error codes each get their own reason text: 3031 and 403 report missing
        // user-center permission, 400 a bad request.
        Integer errCode = (Integer) accessTokenMap.get("errcode");
        if (errCode == 3031) {
            String desc = ResManager.loadKDString("\u9519\u8bef\u539f\u56e0\uff1a1.\u5f53\u524d\u7528\u6237\u672a\u5728\u4e91\u5e73\u53f0\u6fc0\u6d3b\uff0c2.\u5728\u4e91\u5e73\u53f0\u5bf9\u5e94\u4ea7\u54c1\u4e2d\u672a\u67e5\u8be2\u5230\u5f53\u524d\u7528\u6237\u3002", "PersonalSettingPlugin_13", BOS_PORTAL_PLUGIN);
            getView().showMessage(ResManager.loadKDString("\u7528\u6237\u6ca1\u6709\u7528\u6237\u4e2d\u5fc3\u7684\u4f7f\u7528\u6743\u9650\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002", "PersonalSettingPlugin_10", BOS_PORTAL_PLUGIN), desc, MessageTypes.Default);
            return true;
        } else if (errCode == 403) {
            String desc = ResManager.loadKDString("\u9519\u8bef\u539f\u56e0\uff1a\u5728\u4e91\u5e73\u53f0\u4e2d\u672a\u67e5\u8be2\u5230\u5f53\u524d\u7528\u6237\u3002", "PersonalSettingPlugin_14", BOS_PORTAL_PLUGIN);
            getView().showMessage(ResManager.loadKDString("\u7528\u6237\u6ca1\u6709\u7528\u6237\u4e2d\u5fc3\u7684\u4f7f\u7528\u6743\u9650\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002", "PersonalSettingPlugin_10", BOS_PORTAL_PLUGIN), desc, MessageTypes.Default);
            return true;
        } else if (errCode == 400) {
            String desc = ResManager.loadKDString("\u9519\u8bef\u539f\u56e0\uff1a\u8bf7\u6c42\u53c2\u6570\u9519\u8bef\u3002", "PersonalSettingPlugin_17", BOS_PORTAL_PLUGIN);
            getView().showMessage(ResManager.loadKDString("\u65e0\u6cd5\u8df3\u8f6c\u5230\u7528\u6237\u4e2d\u5fc3\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\uff0c\u9519\u8bef\u539f\u56e0\uff1a\u7528\u6237\u4e2d\u5fc3\u65e0\u8fd4\u56de\u4fe1\u606f\u3002", "PersonalSettingPlugin_9", BOS_PORTAL_PLUGIN), desc, MessageTypes.Default);
            return true;
        } else {
            Map<String, Object> dataAcessToken = (Map<String, Object>) accessTokenMap.get("data");
            // Only errcode 0 with a non-empty data map goes on to ask for an authorization code
            // with the returned access token; anything else falls to the generic empty-reply
            // message at the end.
            if (errCode == 0 && !Objects.isNull(dataAcessToken) && !dataAcessToken.isEmpty()) {
                Map<String, Object> authCodeInfo = UserAuthCenterHelper.getAuthCodeInfo((String) dataAcessToken.get("access_token"), userCenterHost, clientId, uid, REDIRECT_URI);

                // On success the one-login URL is built from the cloud URL, the auth code and the
                // same redirect address, and opened with openStyle "1"; an empty reply or a
                // nonzero errcode shows the empty-code message instead.
                if (!authCodeInfo.isEmpty() && 0 == ((Integer) authCodeInfo.get("errcode"))) {
                    Map<String, Object> data = (Map<String, Object>) authCodeInfo.get("data");
                    String authCode = (String) data.get("auth_code");
                    StringBuilder sb = new StringBuilder(NextCloud.CLOUD_URL);
                    sb.append("auth/user/onelogin");
                    sb.append("?auth_code=");
                    sb.append(authCode).append("&redirect_uri=").append(REDIRECT_URI);
                    IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
                    Map<String, String> mpURL = new HashMap<>(2);
                    mpURL.put("url", sb.toString());
                    mpURL.put("openStyle", "1");
                    proxy.addAction("openUrl", mpURL);
                    return true;
                } else {
                    String desc = ResManager.loadKDString("\u9519\u8bef\u539f\u56e0\uff1a\u7528\u6237\u4e2d\u5fc3\u83b7\u53d6\u6388\u6743\u7801\u4e3a\u7a7a\u3002", "PersonalSettingPlugin_16", BOS_PORTAL_PLUGIN);
                    getView().showMessage(ResManager.loadKDString("\u65e0\u6cd5\u8df3\u8f6c\u5230\u7528\u6237\u4e2d\u5fc3\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002", "PersonalSettingPlugin_11", BOS_PORTAL_PLUGIN), desc, MessageTypes.Default);
                    return true;

                }
            }
            // Reached when errcode is none of the known codes or the data map is missing or empty.
            String desc = ResManager.loadKDString("\u9519\u8bef\u539f\u56e0\uff1a\u7528\u6237\u4e2d\u5fc3\u8fd4\u56de\u4fe1\u606f\u4e3a\u7a7a\u3002", "PersonalSettingPlugin_15", BOS_PORTAL_PLUGIN);
            getView().showMessage(ResManager.loadKDString("\u65e0\u6cd5\u8df3\u8f6c\u5230\u7528\u6237\u4e2d\u5fc3\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002", "PersonalSettingPlugin_11", BOS_PORTAL_PLUGIN), desc, MessageTypes.Default);
            return true;
        }
    }
}
