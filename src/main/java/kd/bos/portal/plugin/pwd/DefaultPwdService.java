/*
 * Lets an admin view and change, once per account, the default password given to new users. Clicks
 * toggle between masked and plain twins of the password and confirmation fields. Typed values are
 * captured into the page cache only while status is edit. Save validates those values, asks for
 * confirmation, then stores an AES-encrypted copy under a key built from the account id. Once that
 * stored value is non-blank, both edit and save are refused.
 */
package kd.bos.portal.plugin.pwd;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.user.DefaultParameterService;
import kd.bos.login.utils.DefaultPwdUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class DefaultPwdService {
    public static final String DEFAULT_KEY = "default_pwd";
    public static final String CONFIRM_KEY = "confirm_pwd";
    public static final String DEFAULT_KEY_ENCRYPT = "default_pwd_encrypt";
    public static final String CONFIRM_KEY_ENCRYPT = "confirm_pwd_encrypt";
    public static final String ENCRYPT = "is_encrypt";

    public static final String TOOLBARAP = "toolbarap";
    public static final String BTN_SAVE = "btn_save";
    public static final String BTN_EDIT = "btn_edit";
    public static final String BTN_RETURN = "btn_return";
    public static final String BTN_CLOSE = "btn_close";

    private static final String STATUS = "status";
    private static final String EDIT = "edit";
    private static final String RETURN = "return";

    /**
     * Requires 8 to 50 non-whitespace characters with at least one digit, lowercase letter,
     * uppercase letter and one of !@#$%^&+=. For example, "Abcdef1!" passes, while "abcdef1!"
     * fails for lack of an uppercase letter.
     */
    private static final String regex = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[!@#$%^&+=])(?=\\S+$).{8,50}$";
    protected static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";
    /**
     * HTML fragments passed as arguments to the localized notice template in renderLongText.
     */
    private static final String DIV_STYLE_FONT_SIZE = "<div style=\"font-size: 14px; margin-left: 48px; margin-top: 8px;\">";
    private static final String DIV = "</div>";
    private static final String SPAN_STYLE_FONT_WEIGHT_BOLD = "<span style=\"font-weight: bold;\">";
    private static final String SPAN = "</span>";


    public static final String HTMLAP = "htmlap";

    public static final String SHOW = "show";
    public static final String LABEL = "_label";

    public static final String SAVEKEY = "savepwd";

    public static final String LOGIN_DEFAULT_KEY = "login_default_pwd";

    /**
     * Keys of the four password fields, filled once in the static block. Used to filter clicks, to
     * clear fields on edit and to build the "_label" control keys.
     */
    private static List<String> pwdList = new ArrayList<>(4);

    private static Log logger;

    static {

        pwdList.add(DEFAULT_KEY);
        pwdList.add(CONFIRM_KEY);
        pwdList.add(DEFAULT_KEY_ENCRYPT);
        pwdList.add(CONFIRM_KEY_ENCRYPT);

        logger = LogFactory.getLog(DefaultPwdService.class);
    }

    private IFormView view;
    private IDataModel model;
    /**
     * Page cache entries used here are STATUS, the field on show per password (key plus "show"),
     * and the latest typed values under "is_encrypt" plus "default_pwd" or "confirm_pwd".
     */
    private IPageCache pageCache;

    public DefaultPwdService(IFormView view, IDataModel model, IPageCache pageCache) {
        this.view = view;
        this.model = model;
        this.pageCache = pageCache;
    }

    /**
     * 点击事件
     *
     * @param evt 事件源
     */
    public void textClick(EventObject evt) {
        Control source = (Control) evt.getSource();

        // Toolbar clicks also arrive here because the plugin listens on the toolbar, but the
        // toolbar's key is not in pwdList, so they are ignored.
        if (pwdList.contains(source.getKey())) {
            showPwdName(source.getKey());
        }
    }

    /**
     * 展示密码
     *
     * @param clickName 点击的key
     */
    private void showPwdName(String clickName) {
        switch (clickName) {
            // Each case copies the value into the twin field before swapping visibility, so the
            // newly shown field displays what the hidden one held.
            case DEFAULT_KEY_ENCRYPT:
                model.setValue(DEFAULT_KEY, model.getValue(DEFAULT_KEY_ENCRYPT));
                view.setVisible(false, DEFAULT_KEY_ENCRYPT);
                view.setVisible(true, DEFAULT_KEY);
                pageCache.put(DEFAULT_KEY + SHOW, DEFAULT_KEY);
                break;
            case DEFAULT_KEY:
                model.setValue(DEFAULT_KEY_ENCRYPT, model.getValue(DEFAULT_KEY));
                view.setVisible(false, DEFAULT_KEY);
                view.setVisible(true, DEFAULT_KEY_ENCRYPT);
                pageCache.put(DEFAULT_KEY + SHOW, DEFAULT_KEY_ENCRYPT);
                break;
            case CONFIRM_KEY:
                model.setValue(CONFIRM_KEY_ENCRYPT, model.getValue(CONFIRM_KEY));
                view.setVisible(false, CONFIRM_KEY);
                view.setVisible(true, CONFIRM_KEY_ENCRYPT);
                pageCache.put(CONFIRM_KEY + SHOW, DEFAULT_KEY_ENCRYPT);
                break;
            case CONFIRM_KEY_ENCRYPT:
                model.setValue(CONFIRM_KEY, model.getValue(CONFIRM_KEY_ENCRYPT));
                view.setVisible(false, CONFIRM_KEY_ENCRYPT);
                view.setVisible(true, CONFIRM_KEY);
                pageCache.put(CONFIRM_KEY + SHOW, DEFAULT_KEY_ENCRYPT);
                break;
            default:
        }
    }

    /**
     * 渲染数据
     */
    public void renderData() {
        renderLongText();
    }

    /**
     * 渲染提示语句
     */
    private void renderLongText() {
        // The template's eighteen placeholders take the fragments in order, wrapping each numbered
        // note in a styled div and its emphasised phrases in bold spans.
        String msg = String.format(
                ResManager.loadKDString("%1$s须知：%2$s%3$s1.默认初始密码为123456，%4$s仅支持修改一次初始密码，%5$s修改后将无法再次修改，请%6$s谨慎%7$s操作。%8$s%9$s2.修改初始密码强度要求最小长度8位，且包含数字、大小写字母、特殊字符。%10$s%11$s3.初始密码属于激活前密码，用户%12$s首次登录时%13$s需通过%14$s短信或邮箱验证码%15$s验证用户身份并强制修改个人密码。%16$s%17$s4.修改后的初始密码仅对新用户生效，历史用户保留原密码。%18$s"
                        , "DefaultPwdService_0", BOS_PORTAL_PLUGIN),
                DIV_STYLE_FONT_SIZE,DIV,DIV_STYLE_FONT_SIZE,SPAN_STYLE_FONT_WEIGHT_BOLD, SPAN,SPAN_STYLE_FONT_WEIGHT_BOLD,SPAN,DIV,DIV_STYLE_FONT_SIZE,DIV,DIV_STYLE_FONT_SIZE,SPAN_STYLE_FONT_WEIGHT_BOLD, SPAN,SPAN_STYLE_FONT_WEIGHT_BOLD,SPAN,DIV,DIV_STYLE_FONT_SIZE,DIV);
        Html html = this.view.getControl(HTMLAP);
        html.setConent(msg);
    }

    /**
     * 获取默认密码
     * @return 默认密码
     */
    private String getDefaultPassWord() {
        // A stored value takes precedence. If reading it throws or yields a blank, the platform
        // default for "default_pwd" is used.
        try {
            String defaultPwd = this.getDefaultPwdFromMc();
            if (StringUtils.isNotBlank(defaultPwd)) {
                return defaultPwd;
            }
        } catch (Exception e) {
            logger.error(e);
        }
        return DefaultParameterService.getDefaultValueByKey(DEFAULT_KEY);
    }

    /**
     * 获取已修改的默认密码
     * @return 默认密码
     */
    private String getDefaultPwdFromMc() {
        //从mc中获取
        return DefaultPwdUtils.getDefaultPwd(RequestContext.get().getAccountId() + LOGIN_DEFAULT_KEY);
    }

    /**
     * 初始密码已修改过时提示，仅允许修改一次
     * @return 已修改过
     */
    private boolean refuseSecondChange() {
        // A non-blank stored value means the one allowed change was already made, so callers abort
        // after this error is shown.
        if (StringUtils.isBlank(this.getDefaultPwdFromMc())) {
            return false;
        }
        this.view.showErrorNotification(ResManager.loadKDString("初始密码仅允许修改一次，无法再次修改。",
                "DefaultPwdService_21", BOS_PORTAL_PLUGIN));
        return true;
    }

    /**
     * 操作后
     * @param args 参数
     * @param formPlugin 插件
     */
    public void afterDoOperation(AfterDoOperationEventArgs args, AbstractFormPlugin formPlugin) {
        // Edit requires the admin check and no prior change. Status becomes edit only after the
        // fields are cleared, and from then on changeValue records typed input.
        if (EDIT.equals(args.getOperateKey())) {
            if (!this.isAdminUser()) {
                showNotAdminMsg();
                return;
            }
            if (refuseSecondChange()) {
                return;
            }
            showEditView();
            //更新缓存
            pageCache.put(STATUS, EDIT);
        }
        if (RETURN.equals(args.getOperateKey())) {
            // Return reloads the current default into the masked field and restores the read-only
            // layout; status is left as it was.
            this.model.setValue(DEFAULT_KEY_ENCRYPT, getDefaultPassWord());
            view.setVisible(false, new String[]{BTN_SAVE, BTN_RETURN, CONFIRM_KEY_ENCRYPT, CONFIRM_KEY, DEFAULT_KEY});
            view.setVisible(true, new String[]{BTN_EDIT, BTN_CLOSE, DEFAULT_KEY_ENCRYPT});
        }
        if (SAVEKEY.equals(args.getOperateKey())) {
            //初始密码明文
            if (refuseSecondChange()) {
                return;
            }
            // Read from the page cache, where changeValue keeps the latest entry from either the
            // plain or the masked field.
            String newDefaultPwd = pageCache.get(ENCRYPT + DEFAULT_KEY);
            if (StringUtils.isBlank(newDefaultPwd)) {
                view.showErrorNotification(ResManager.loadKDString("请输入初始密码！", "DefaultPwdService_14", BOS_PORTAL_PLUGIN));
                return;
            }
            if (checkPsw(newDefaultPwd)) {
                view.showErrorNotification(ResManager.loadKDString("密码不能包含空格及中文字符。", "DefaultPwdService_22", BOS_PORTAL_PLUGIN));
                return;
            }
            String newConfirmPwd = pageCache.get(ENCRYPT + CONFIRM_KEY);
            if (StringUtils.isBlank(newConfirmPwd)) {
                view.showErrorNotification(ResManager.loadKDString("请输入确认初始密码！", "DefaultPwdService_15", BOS_PORTAL_PLUGIN));
                return;
            }
            if (!newDefaultPwd.matches(regex)) {
                view.showErrorNotification(ResManager.loadKDString("密码要求最小长度8位，且包含数字、大小写字母、特殊字符。", "DefaultPwdService_16", BOS_PORTAL_PLUGIN));
                return;
            }
            if (!newDefaultPwd.equals(newConfirmPwd)) {
                view.showErrorNotification(ResManager.loadKDString("两次输入的密码不一致，请重新输入！", "DefaultPwdService_17", BOS_PORTAL_PLUGIN));
                return;
            }
            // 设置open message box，并设置callback
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(SAVEKEY, formPlugin);
            // Nothing is stored here. The dialog's callback id SAVEKEY leads through the plugin's
            // confirmCallBack to confirmCallBack below, which does the write.
            String message = ResManager.loadKDString("初始密码仅允许修改一次，此次修改后将无法再次修改，确认要修改吗？", "DefaultPwdService_18", BOS_PORTAL_PLUGIN);
            view.showConfirm(message, MessageBoxOptions.OKCancel, ConfirmTypes.Save, confirmCallBacks);
        }
    }

    /**
     * 检查密码
     * @param password 密码
     * @return true or false
     */
    private boolean checkPsw(String password) {
        // Returns true when the password is unusable: blank, with inner whitespace, with leading
        // or trailing whitespace, or with a character above 0xFF. For "ab cd", split gives two
        // parts. For "abc ", split drops the trailing empty part and gives one, so the trim
        // comparison catches it.
        String pattern = "\\s{1,}";
        String[] split = password.split(pattern);
        return org.apache.commons.lang.StringUtils.isBlank(password) || split.length > 1 || !password.equals(password.trim())
                || isContainChineseChar(password);
    }

    /**
     * 是否包含中文字符
     * @param value 待检测的值
     * @return true or false
     */
    private boolean isContainChineseChar(String value) {
        // Finds any character whose code is above 0xFF. For example, "é" (0xE9) passes, while CJK
        // characters are found.
        String pattern = "[^\\x00-\\xff]{1,}";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(value);
        return m.find();
    }

    /**
     * 展示编辑页面
     */
    private void showEditView() {
        view.setVisible(false, new String[]{BTN_EDIT, BTN_CLOSE});
        view.setVisible(true, new String[]{BTN_SAVE, BTN_RETURN, CONFIRM_KEY_ENCRYPT});
        // All four fields are cleared, so the editor starts empty rather than showing the current
        // default.
        for (String s : pwdList) {
            model.setValue(s, "");
        }
    }

    private void showNotAdminMsg() {
        this.view.showErrorNotification(ResManager.loadKDString("有权虚拟管理员才能使用该功能。",
                "DefaultPwdService_20", BOS_PORTAL_PLUGIN));
    }

    private boolean isAdminUser() {
        return PermissionServiceHelper.isAdminUser(RequestContext.get().getCurrUserId(),"10");
    }

    /**
     * 属性改变
     * @param e 参数
     */
    public void changeValue(PropertyChangedArgs e) {
        // Only input made in edit status is captured; after a successful save, status becomes
        // return and further changes are ignored.
        if (!EDIT.equals(pageCache.get(STATUS))) {
            return;
        }
        if (DEFAULT_KEY.equals(e.getProperty().getName()) || DEFAULT_KEY_ENCRYPT.equals(e.getProperty().getName())) {
            // The plain and masked fields share one cache entry, so whichever was changed last
            // wins. Only the first change set entry is read.
            pageCache.put(ENCRYPT + DEFAULT_KEY, (String) e.getChangeSet()[0].getNewValue());
        }
        if (CONFIRM_KEY.equals(e.getProperty().getName()) || CONFIRM_KEY_ENCRYPT.equals(e.getProperty().getName())) {
            pageCache.put(ENCRYPT + CONFIRM_KEY, (String) e.getChangeSet()[0].getNewValue());
        }
    }

    /**
     * 绑定数据前
     */
    public void beforeBindData() {
        // At first only the masked default password and the edit and close buttons stay visible.
        // The hidden label keys are the pwdList keys plus "_label", for example
        // "default_pwd_label".
        view.setVisible(false, new String[]{CONFIRM_KEY, DEFAULT_KEY, CONFIRM_KEY_ENCRYPT, BTN_SAVE, BTN_RETURN});

        List<String> collect = pwdList.stream().map(v -> v + LABEL).collect(Collectors.toList());
        String[] strings = collect.toArray(new String[0]);
        view.setVisible(false, strings);
        this.model.setValue(DEFAULT_KEY_ENCRYPT, getDefaultPassWord());

    }

    /**
     * 确认弹框一些回调操作
     * @param event 弹框事件
     */
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Acts only for the save dialog answered with Yes; other dialogs and Cancel do nothing.
        if (kd.bos.dataentity.utils.StringUtils.equalsIgnoreCase(SAVEKEY, event.getCallBackId()) && event.getResult() == MessageBoxResult.Yes) {
            try {
                String accountId = RequestContext.get().getAccountId();
                // The cached input is AES-encrypted with the account id and stored under account
                // id plus "login_default_pwd". That is the key refuseSecondChange and
                // getDefaultPassWord read, so any later edit or save is refused.
                String encrypt = DefaultPwdUtils.AESEncrypt(pageCache.get(ENCRYPT + DEFAULT_KEY), accountId);
                DefaultPwdUtils.saveMcData(accountId + LOGIN_DEFAULT_KEY, encrypt);
                view.showSuccessNotification(ResManager.loadKDString("保存成功。",
                        "OpConfirmListPlugin_8", BOS_PORTAL_PLUGIN), 3000);
                view.setVisible(false, new String[]{BTN_SAVE, BTN_RETURN, CONFIRM_KEY_ENCRYPT, CONFIRM_KEY, DEFAULT_KEY});
                view.setVisible(true, new String[]{DEFAULT_KEY_ENCRYPT, BTN_EDIT, BTN_CLOSE});
                // Leaving edit status stops changeValue from capturing input; the success notice
                // above shows for 3000 ms.
                pageCache.put(STATUS, RETURN);
                view.updateView();
            } catch (Exception e) {
                logger.error(e);
                view.showErrorNotification(ResManager.loadKDString("保存失败。", "DefaultPwdService_23", BOS_PORTAL_PLUGIN));
            }
        }
    }

    /**
     * 添加点击事件监听
     * @param defaultPwdPlugin 插件
     */
    public void addClickListener(AbstractFormPlugin defaultPwdPlugin) {
        // The casts require these four controls to be text edits. The same plugin instance listens
        // on each field and on the toolbar, so all their clicks reach its click handler.
        TextEdit defaultPwd = (TextEdit) this.view.getControl("default_pwd");
        TextEdit confirmPwd = (TextEdit) this.view.getControl("confirm_pwd");
        TextEdit defaultPwdE = (TextEdit) this.view.getControl("default_pwd_encrypt");
        TextEdit confirmPwdE = (TextEdit) this.view.getControl("confirm_pwd_encrypt");
        Toolbar toolbar = (Toolbar) view.getControl(TOOLBARAP);
        toolbar.addClickListener(defaultPwdPlugin);
        defaultPwd.addClickListener(defaultPwdPlugin);
        confirmPwd.addClickListener(defaultPwdPlugin);
        defaultPwdE.addClickListener(defaultPwdPlugin);
        confirmPwdE.addClickListener(defaultPwdPlugin);
    }

}
