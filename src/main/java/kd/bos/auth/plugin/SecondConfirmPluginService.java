/*
 * Backs the dialogs of an operation second-confirmation feature. An SMS, email or password check
 * re-runs a held operation on the source view when it succeeds. A scheme editor picks a business
 * object and its operations, and a list loads every scheme, filters it by an app tree or search
 * text, and enables, disables, edits or deletes schemes. A controlled-organisation editor handles
 * each scheme's organisations. Each instance serves one form through its view, data model and page
 * cache, which carries state between round trips, while sent codes, resend locks and failure
 * counters live in a login cache keyed by phone number or email plus a fixed suffix.
 * generatorCaptcha must run before a code is requested, because checkImgCode parses the captcha
 * text and time that it stores.
 */
package kd.bos.auth.plugin;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.auth.pojo.OperateConfirmScheme;
import kd.bos.base.param.utils.CaptchaGeneratorUtils;
import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.designer.tree.BizAppTreeBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.form.control.CountDown;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.auth.OpSecondConfirmService;
import kd.bos.login.cache.LoginCacheService;
import kd.bos.login.thirdauth.UserAuthResult;
import kd.bos.login.thirdauth.impl.SelfCreateAuth;
import kd.bos.login.user.SmsService;
import kd.bos.login.util.cache.CacheLoginUtils;
import kd.bos.login.utils.AdminUtils;
import kd.bos.login.utils.log.LoginLogUtils;
import kd.bos.login.utils.log.OperateConfirmLog;
import kd.bos.login.utils.sms.LoginMessageUtils;
import kd.bos.message.api.EmailInfo;
import kd.bos.message.api.IMessageService;
import kd.bos.message.api.ShortMessageInfo;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.util.PhoneValidator;
import kd.bos.portal.util.LeftTreeSearchUtil;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 二次认证方案配置和管理的服务类
 */
public class SecondConfirmPluginService {
    // 按钮
    private static final String BTN_OK = "btnok";
    private static final String BTN_GET_CODE = "btn_getcode";
    public static final String BTN_ADD_LINE = "addline";
    public static final String BTN_DELETE_LINE = "btndeleteline";
    // 点击按钮操作时，原始按钮事件key
    private static final String KEY_ADD_ORG = "addorg";
    private static final String KEY_REFRESH = "refresh";
    private static final String KEY_MODIFY = "modify";
    private static final String KEY_DELETE = "delete";
    // 标识新建或编辑
    private static final String KEY_NEW = "new";
    // 输入框/标签
    private static final String PHONE = "phone";
    private static final String EMAIL = "email";
    private static final String PHONE_NEWCOUNTDOWN_AP = "phone_newcountdownap";
    private static final String IMG_COUNTDOWN_AP = "img_countdownap";
    private static final String PHONE_NEWLABEL_AP = "phone_newlabelap";
    private static final String EMAIL_NEWCOUNTDOWN_AP = "email_newcountdownap";
    private static final String EMAIL_NEWLABEL_AP = "email_newlabelap";
    // 表格
    private static final String KEY_ENTRY_ENTITY = "entryentity";
    private static final String KEY_TREE_VIEW = "treeviewap";
    protected static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";
    // 编辑主界面参数
    private static final String KEY_SEARCH_SCHEME = "searchap";
    private static final String KEY_SEARCH_TREE_NODE = "treenodesearch";
    // 编辑子界面参数
    private static final String FORM_OBJECT = "bizobj";
    private static final String VERIFY_OPERATE = "verifyoperate";
    private static final String FORM_NUMBER = "formNumber";
    private static final String VALUE = "value";
    private static final String VERIFY_MODE = "verifymode";
    private static final String META_CONTEXT = "MetaContext";
    private static final String AUTH_ONCE = "authonce";
    private static final String STATUS = "status";
    // 列表参数
    protected static final String KEY_FORMNUMBER = "formnumber";
    protected static final String KEY_FID = "fid";   //单据主键
    private static final String KEY_FORM_NAME = "formname";
    private static final String CURR_NODE = "currnode";
    // 实体名称
    private static final String OPERATE_SCHEME = "operate_scheme";
    // 受控组织界面对应的实体标识id
    private static final String FORM_ID_ORG = "bos_confirmscheme_org";
    private static final String CONFIRM_BINDUSERINFO = "bos_confirm_binduserinfo";
    private static final String OPERATION_SCHEMES = "OperationSchemes";
    private static final String GETCODETIMES = "getcodetimes";
    public static final String CODENUMBER = "codenumber";
    // 修改操作权限id
    public static final String PERM_MODIFY = "4715a0df000000ac";
    // 新增标识
    public static final String NEW = "new";
    // 缓存中所有的数据
    private List<OperateConfirmScheme> allScheme;
    // 缓存中的树节点
    private static final String CACHE_ID_TREE_NODES = "nodes";
    // 日志
    private static final Log LOG = LogFactory.getLog(SecondConfirmPluginService.class);
    // 验证码
    private static final int IMG_CODE_TIMEOUT = 60; // 秒
    private static final String USER_BIND_CONFIRM_TEXT = "userBindConfirmText";
    private static final String USER_BIND_PATH_TEXT = "userBindPathText";
    private static final String ENTITY_ORG = "orgentity";
    private static final String ORG_ID = "orgid";
    private static final String ORG_F7 = "orgf7";
    private static final String BIZOBJECTID = "bizobjectid";
    /**
     * Fallback organisation function id returned by getOrgFuncId whenever any step of reading the
     * business object's main organisation function yields nothing.
     */
    private static final String DEFAULT_ORGFUNCID = "15";
    private static final String BTN_SAVE = "savedata";
    /**
     * Custom parameter that carries the scheme id as a string; showOrg writes it, and
     * orgDoOperation and orgLoadData read it.
     */
    private static final String SIGN_SCHEMEID = "signSchemeId";
    /**
     * Entity of controlled-organisation rows; each row links a scheme id to an organisation and a
     * sub-organisation flag.
     */
    private static final String SIGNENTITY_ORG = "bos_confirm_orgentity";

    private static final String SCHEME_ID = "schemeid";
    private static final String IS_INCLUDE_SUB_ORG = "isincludesuborg";
    /**
     * Physical table of that entity, cleared by raw SQL in deleteEntry before saveData writes the
     * new rows.
     */
    private static final String TABLE_ORG = "t_bd_signconfirmorg";

    /**
     * The view, model and cache are fixed at construction, and every method below acts on that
     * single form, so an instance belongs to the form it was built for.
     */
    private IFormView formView;
    private IDataModel dataModel;
    private IPageCache pageCache;

    // 验证码缓存服务，记录验证码和校验错误次数
    private LoginCacheService cacheService = new LoginCacheService("VERIFYINFO");

    // 二次认证服务
    private OpSecondConfirmService confirmService = new OpSecondConfirmService();

    /**
     * Only stores the three handles; nothing is loaded until a load or event method is called.
     */
    public SecondConfirmPluginService(IFormView formView, IDataModel dataModel, IPageCache pageCache) {
        this.formView = formView;
        this.dataModel = dataModel;
        this.pageCache = pageCache;
    }

    /*************************          电话验证页面          ***************************/

    /**
     * 加载手机号
     */
    public void loadPhone() {
        // 获取当前用户手机号
        long userId = RequestContext.get().getCurrUserId();
        // The current user's record is loaded to read the bound phone, so the code is sent to and
        // checked against that number and not against anything typed on the form.
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        String phone = user.getString(PHONE);
        // An empty phone leaves the cache key unset, and getPhoneCode then refuses to send with a
        // missing-number error.
        if (StringUtils.isNotEmpty(phone)) {
            dataModel.setValue(PHONE, phone);
            // 用于验证码验证时取值
            pageCache.put("phoneCache", phone);
        }
    }

    /**
     * 加载邮箱
     */
    public void loadEmail() {
        // 获取当前用户邮箱
        long userId = RequestContext.get().getCurrUserId();
        // Same pattern as loadPhone but for the email field; the value is cached under emailCache,
        // which getEmailCode and checkEmailCode read.
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        String phone = user.getString(EMAIL);
        // With no bound email nothing is cached, so the email page cannot send or check a code.
        if (StringUtils.isNotEmpty(phone)) {
            dataModel.setValue(EMAIL, phone);
            // 用于验证码验证时取值
            pageCache.put("emailCache", phone);
        }
    }

    /**
     * 电话界面验证码的页面按钮
     *
     * @param evt  事件对象
     * @param formPlugin 插件
     * @see EventObject
     * @see AbstractFormPlugin
     */
    public void verifyCodeClick(EventObject evt, AbstractFormPlugin formPlugin) {
        // The key of the clicked control picks the action; any other key falls through and does
        // nothing.
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            // 获取验证码
            case BTN_GET_CODE:
                getPhoneCode();
                break;
            case BTN_OK:
                checkPhoneCode(formPlugin);
                break;
            // Clicking the image regenerates the captcha, which also restarts its 60-second
            // validity window.
            case "imageap":
                generatorCaptcha("imageap");
                break;
            default:
                break;
        }
    }

    /**
     * 校验验证码是否正确
     * @param formPlugin 插件
     */
    private void checkPhoneCode(AbstractFormPlugin formPlugin) {
        // The log record is built before any check so that it carries the form number and readable
        // operation names; verify mode 1 is the value this phone path writes, where the email path
        // writes 2 and the password path 0.
        OperateConfirmLog operateConfirmLog = initLogInfo(formPlugin.getView().getFormShowParameter().getCustomParams());
        operateConfirmLog.setVerifyMode(1);
        try {
            // A bound number from loadPhone is copied over any earlier "phone" entry, and the
            // value is then read back from "phone", so the bound number wins whenever one exists.
            String phoneNum = pageCache.get("phoneCache");
            // 使用当前用户绑定的手机号验证
            if (StringUtils.isNotEmpty(phoneNum)) {
                // 验证时使用绑定的手机号
                pageCache.put("phone",phoneNum);
            }
            phoneNum = pageCache.get("phone");
            String verifyCode = (String) dataModel.getValue("verifycode");
            // Empty input returns before verifyCode and before the log call, so no authentication
            // log is written for it.
            if (StringUtils.isEmpty(phoneNum) || StringUtils.isEmpty(verifyCode)) {
                // 手机号或验证码为空
                formView.showTipNotification(ResManager.loadKDString("请输入短信验证码。",
                        "VerifyCodePlugin_1", BOS_PORTAL_PLUGIN));
                return;
            }
            // 比较验证码是否正确
            if (verifyCode(phoneNum, verifyCode, PHONE)) {
                doContinueOperate(formPlugin, operateConfirmLog);
            } else {
                operateConfirmLog.setOpResult(ResManager.loadKDString("验证码错误，认证失败",
                        "UserPdConfirmPlugin_5", BOS_PORTAL_PLUGIN));
            }
            // 记录认证日志
            LoginLogUtils.addAuthOpLog(RequestContext.get().getGlobalSessionId(), operateConfirmLog);
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    /**
     * 比较验证码是否一致
     * @param phone 手机号
     * @param code 验证码
     * @param type 邮箱/电话
     * @return boolean
     */
    private boolean verifyCode(String phone, String code, String type) {
        // 校验次数已超过限制
        int totalTimes = 0;
        // Failures are counted per address under the address plus "verifyTimes". Once the stored
        // count reaches 3, every attempt is refused, even a correct code, until the next send
        // clears the counter. For example, three wrong entries leave "3", and the fourth call
        // returns false before comparing.
        String times = cacheService.get(getVerifyTimeKey(phone));
        if (times != null) {
            totalTimes = Integer.parseInt(times);
            // 错误次数达到3次
            if (totalTimes >= 3) {
                formView.showTipNotification(getErrorTimesMsg(), 2000);
                return false;
            }
        }
        // 获取缓存code数据
        String codeCache = cacheService.get(phone + "portal_code_numbercode");
        // The code to compare is cached under the address plus "portal_code_numbercode" with a
        // 300-second life. A missing value means no code was sent or it has expired, so the user
        // is told to request one.
        if (StringUtils.isBlank(codeCache)) {
            formView.showTipNotification(getSendCodeMsg(), 2000);
            return false;
        }
        // Callers reject empty codes with isEmpty, so this isBlank branch can only be reached by
        // whitespace-only input.
        if (StringUtils.isBlank(code)) {
            String typeStr = PHONE.equals(type)
                    ? ResManager.loadKDString("请输入短信验证码。", "VerifyCodePlugin_1", BOS_PORTAL_PLUGIN)
                    : ResManager.loadKDString("请输入邮箱验证码。", "VerifyCodePlugin_11", BOS_PORTAL_PLUGIN);
            formView.showTipNotification(typeStr, 2000);
            return false;
        }
        // 比较验证码是否正确
        if (code.equals(codeCache)) {
            // 校验完成清除缓存信息
            cacheService.remove(getVerifyTimeKey(phone));
            // Both the counter and the code are removed on success, so a code can be used once
            // only and a new send is needed for the next check.
            cacheService.remove(phone + "portal_code_numbercode");
            return true;
        } else {
            // The count read above is incremented and stored back as a string with no lifetime
            // argument; for example, a stored "1" becomes "2".
            totalTimes++;
            cacheService.put(getVerifyTimeKey(phone), totalTimes+"");
        }
        // Reached only after a wrong code; the message text depends on whether the type is the
        // phone constant or anything else.
        formView.showTipNotification(getErrorCodeMsg(type), 2000);
        return false;
    }

    /**
     * 验证码成功，继续原来的操作
     * @param formPlugin     原插件
     * @param operateConfirmLog 日志对象
     */
    private void doContinueOperate(AbstractFormPlugin formPlugin, OperateConfirmLog operateConfirmLog) {
        // 由其他插件调用时回传结果
        boolean fromPlugin = checkFromPlugin();
        // When the opener passed fromPlugin=true, the dialog only hands true back and the opener
        // carries on itself; otherwise switch2OriginOp re-invokes the held operation on the source
        // page.
        if (fromPlugin) {
            formView.setReturnData(true);
        } else {
            switch2OriginOp(formPlugin,operateConfirmLog);
        }
    }

    /**
     * 检查是否需要回传数据给调用方
     * @return boolean
     */
    private boolean checkFromPlugin() {
        Map<String, Object> customParams = formView.getFormShowParameter().getCustomParams();
        Object fromPlugin = customParams.get("fromPlugin");
        // Only a real Boolean counts; a missing key or a value of any other type, such as the
        // string "true", reads as false.
        if (null != fromPlugin && fromPlugin instanceof Boolean) {
            return (Boolean) fromPlugin;
        }
        return false;
    }

    /**
     * 获取验证码事件
     */
    private void getPhoneCode() {
        // The number comes from the page cache filled by loadPhone, not from the input field, so a
        // user with no bound phone cannot get a code.
        Object phone = pageCache.get("phoneCache");
        // 手机号为空
        if (StringUtils.isBlank(phone)) {
            formView.showErrorNotification(ResManager.loadKDString("请填写手机号。",
                    "PersonInformationPlugin_14", BOS_PORTAL_PLUGIN));
            return;
        }
        // 手机号格式不对
        PhoneValidator phoneValidator = new PhoneValidator(phone.toString(), false);
        // The validator's error message is the only signal used; any non-empty text rejects the
        // number.
        String errorMsg = phoneValidator.getErrorMsg();
        if (StringUtils.isNotEmpty(errorMsg)) {
            formView.showErrorNotification(ResManager.loadKDString("手机号格式错误，请重新输入。",
                    "PersonInformationPlugin_15", BOS_PORTAL_PLUGIN));
            return;
        }
        RequestContext requestContext = RequestContext.get();
        Account account = AccountUtils.getAccountById(requestContext.getAccountId());
        // The account's message timeout serves both as the resend lock in sendMessage and as the
        // length of the countdown shown afterwards.
        int msgTimeout = LoginMessageUtils.getMsgTimeout(account);
        // 校验图形验证码，并发送消息
        boolean imgCodeFlag = checkImgCode();
        // The captcha is checked first and && short-circuits, so a wrong or expired captcha never
        // sends an SMS; the countdown starts only when a message was actually sent.
        if (imgCodeFlag && sendMessage(phone.toString(), msgTimeout)) {
            // 发送成功
            formView.showSuccessNotification(getSendSuccessMsg(), 2000);
            // 启动进度条和倒计时
            startProgressAndCountDown("progressbarap", BTN_GET_CODE, PHONE_NEWCOUNTDOWN_AP, PHONE_NEWLABEL_AP, msgTimeout);
        }
    }

    /**
     * 校验图形验证码，60秒内有效
     * @return boolean
     */
    private boolean checkImgCode() {
        // 检查图形验证码
        Object imageCode = dataModel.getValue("imagecode");
        // 图形验证码是否为空
        if (null == imageCode || "".equals(imageCode)) {
            formView.showErrorNotification(ResManager.loadKDString("请输入图形验证码。",
                    "VerifyCodePlugin_4", BOS_PORTAL_PLUGIN));
            return false;
        }
        // captcha_time is written by generatorCaptcha in epoch milliseconds, so the captcha must
        // have been generated on this page before a code can be requested.
        long captchaTime = Long.parseLong(pageCache.get("captcha_time"));
        // Elapsed time in milliseconds is compared with 60 × 1000; a captcha made at t and checked
        // at t + 61,000 ms is rejected as timed out, while one checked at t + 60,000 ms still
        // passes.
        long imageTime = System.currentTimeMillis() - captchaTime;
        // 图形验证码60s有效期内
        if (IMG_CODE_TIMEOUT * 1000L < imageTime) {
            formView.showErrorNotification(ResManager.loadKDString("图形验证码超时，请刷新后重新输入。",
                    "VerifyCodePlugin_5", BOS_PORTAL_PLUGIN));
            return false;
        }
        // 图形验证码一致
        if (!pageCache.get("captcha").equalsIgnoreCase((String) imageCode)) {
            // The typed text is compared ignoring case with the cached captcha, so "aB3x" matches
            // "AB3X".
            formView.showErrorNotification(ResManager.loadKDString("输入图形验证码错误，请重新输入。",
                    "VerifyCodePlugin_6", BOS_PORTAL_PLUGIN));
            return false;
        }
        return true;
    }

    /**
     * 发送手机验证码
     * @param phone 手机号
     * @param msgTimeout    验证码有效时间
     * @return boolean
     */
    private boolean sendMessage(String phone, int msgTimeout) {
        // 判断是否启用了手机通知
        RequestContext requestContext = RequestContext.get();
        Account account = AccountUtils.getAccountById(requestContext.getAccountId());
        // Sending stops early when the account has the SMS channel disabled, before any code is
        // created or cached.
        if (!SmsService.isSmsEnable(account)) {
            formView.showTipNotification(ResManager.loadKDString("请联系管理员启用短信通知。",
                    "PersonInformationPlugin_69", BOS_PORTAL_PLUGIN), 2000);
            return false;
        }
        // The lock key is the phone plus "portal_code_number" and lives msgTimeout seconds; while
        // it exists, no new code is made and the old one stays valid.
        String phoneCodeCache = cacheService.get(phone + "portal_code_number");
        // 有效时间内不重复发送，避免浪费资源
        if (StringUtils.isNotBlank(phoneCodeCache)) {
            formView.showTipNotification(
                    String.format(
                            ResManager.loadKDString("短信已发送，有效期%s秒。", "VerifyCodePlugin_0", BOS_PORTAL_PLUGIN),
                            msgTimeout),
                    2000);
            return false;
        }

        IMessageService service = (IMessageService) ServiceFactory.getService("IMessageService");
        ShortMessageInfo msgInfo = new ShortMessageInfo();
        // Country code is fixed to 86 for every message sent here.
        msgInfo.setCountryCode("86");
        SecureRandom random = new SecureRandom();
        int pCode = random.nextInt(1000000);
        // nextInt(1000000) yields 0 to 999999. Five zeros are prefixed and the last six characters
        // kept, so 42 becomes "0000042" and then "000042". modifyPhoneCode then rewrites repeated
        // neighbouring digits before the code is cached and sent.
        String pCodeStr = "00000" + pCode;
        // 验证码固定为6位数，不够的，位数补0。
        pCodeStr = pCodeStr.substring(pCodeStr.length() - 6);
        // 验证码修改规则添加进来
        pCodeStr = modifyPhoneCode(pCodeStr);
        String message = String.format(
                ResManager.loadKDString("验证码：%s，来自短信二次身份认证，五分钟有内效。",
                        "SecondConfirmPluginService_2", BOS_PORTAL_PLUGIN), pCodeStr);
        msgInfo.setMessage(message);
        // 缓存验证码，有效期内不重复发送
        cacheService.put(phone + "portal_code_number", pCodeStr);
        // The lock entry gets the account timeout, while the entry checked by verifyCode is
        // written next with a fixed 300 seconds, so both can differ in length.
        cacheService.expireAfter(phone + "portal_code_number", msgTimeout);
        // 用于校验的验证码，5分钟有效
        cacheService.put(phone + "portal_code_numbercode", pCodeStr, 300);
        // 清除原有的校验次数
        cacheService.remove(getVerifyTimeKey(phone));
        // The code and lock are cached before sendShortMessage is called, so they are already set
        // if the send itself fails.
        List<String> phones = new ArrayList<>();
        phones.add(phone);
        msgInfo.setPhone(phones);
        msgInfo.setSignature(ResManager.loadKDString("金蝶云", "PersonInformationPlugin_51",
                BOS_PORTAL_PLUGIN));
        // The message service is looked up by name through ServiceFactory; the result is not
        // checked, and true is returned once the call completes.
        service.sendShortMessage(msgInfo, Boolean.FALSE);
        return true;
    }

    /**
     * 获得下一个零点的秒数
     * @return int
     */
    private int getSecondsNextDay() {
        // Computes whole seconds until the next local midnight: tomorrow's date at 00:00:00.000
        // minus now, divided by 1000 with truncation; at 23:59:30 it returns 30.
        Calendar cal = Calendar.getInstance();
        // 获取当天24点
        cal.add(Calendar.DAY_OF_YEAR, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Long seconds = (cal.getTimeInMillis() - System.currentTimeMillis()) / 1000;
        return seconds.intValue();
    }

    /**
     * 处理验证码修改规则
     * @param msg 验证码
     * @return String
     */
    private String modifyPhoneCode(String msg) {
        // Each neighbouring pair is compared after the previous step may have changed the left
        // digit, so changes cascade left to right. Equal neighbours bump the right digit by one,
        // and ':' (the character after '9') wraps to '0'. For example, "000042" becomes "010142",
        // "999999" becomes "909090", and no two neighbours in the result are equal.
        char[] chars = msg.toCharArray();
        for (int i = 0; i < msg.length() - 1; i++) {
            if (chars[i] == chars[i + 1]) {
                // 相邻数字相同时后一位加一，9变为0
                chars[i + 1]++;
                if (chars[i + 1] == ':') {
                    chars[i + 1] = '0';
                }
            }
        }
        return new String(chars);
    }

    /**
     * 启动进度条和倒计时
     * @param progressbarap 进度条
     * @param btnKey    获取验证码按钮
     * @param countdownap   倒计时
     * @param lableap   label
     * @param msgTimeout    时间
     */
    private void startProgressAndCountDown(String progressbarap, String btnKey, String countdownap, String lableap, int msgTimeout) {
        // The progress bar starts first, then the countdown swaps the button for the countdown and
        // its label.
        startProgress(progressbarap, btnKey);
        startCountDown(btnKey, countdownap, lableap, msgTimeout);
    }

    /**
     * 启动进度条
     * @param progressbarap 进度条
     * @param btnKey 按钮
     */
    private void startProgress(String progressbarap, String btnKey) {
        // The key must name a progress bar control on the form, since the control is cast without
        // a check.
        ProgressBar progressBar = (ProgressBar) formView.getControl(progressbarap);
        progressBar.start();
    }

    /**
     * 启动倒计时
     *
     * @param btnKey 按钮
     * @param countdownap 消息
     * @param lableap   lable
     * @param msgTimeout    验证码有效时间
     */
    private void startCountDown(String btnKey, String countdownap, String lableap, int msgTimeout){
        // The countdown duration is set before the controls are toggled; the get-code button is
        // hidden and the countdown and its label shown.
        countDown(countdownap, msgTimeout);
        formView.setVisible(Boolean.FALSE, new String[] {btnKey});
        formView.setVisible(Boolean.TRUE, new String[] {countdownap});
        formView.setVisible(Boolean.TRUE, new String[] {lableap});
    }

    /**
     * 验证码倒计时
     * @param countdownap 验证码Key
     * @param msgTimeout    验证码时间
     */
    private void countDown(String countdownap, int msgTimeout) {
        CountDown countDown = (CountDown) formView.getControl(countdownap);
        // The duration is one second short of the timeout, so a 60-second timeout shows a
        // 59-second countdown.
        countDown.setDuration(msgTimeout-1);
    }

    /**
     * 获取错误校验验证码次数key
     * @param key 手机号或邮箱
     * @return String
     */
    private String getVerifyTimeKey(String key){
        // The same suffix serves phone numbers and emails; the counter key is the raw address with
        // "verifyTimes" appended.
        return key + "verifyTimes";
    }

    /*************************   验证码发送结果提示信息   ************************/

    /**
     * 发送成功提示信息
     * @return String
     */
    private String getSendSuccessMsg() {
        return ResManager.loadKDString("发送成功。", "PersonInformationPlugin_1", BOS_PORTAL_PLUGIN);
    }

    /**
     * 提醒发送验证码提示信息
     * @return String
     */
    private String getSendCodeMsg() {
        return ResManager.loadKDString("请先获取验证码。", "PersonInformationPlugin_2", BOS_PORTAL_PLUGIN);
    }

    /**
     * 验证码错误提示信息
     * @param type 邮箱/电话
     * @return String
     */
    private String getErrorCodeMsg(String type) {
        String msg = PHONE.equals(type)
                ? ResManager.loadKDString("短信验证码认证失败，请重新输入。",
                "VerifyCodePlugin_12", BOS_PORTAL_PLUGIN)
                : ResManager.loadKDString("邮箱验证码认证失败，请重新输入。",
                "VerifyCodePlugin_13", BOS_PORTAL_PLUGIN);
        return msg;
    }

    /**
     * 验证次数错误提示信息
     * @return String
     */
    private String getErrorTimesMsg() {
        return ResManager.loadKDString("连续错误3次，请重新发送。",
                "PersonInformationPlugin_28", BOS_PORTAL_PLUGIN);
    }

    /*************************         方案设置中受控组织         ***************************/


    /**
     * 受控组织界面
     * @param operateKey 按钮事件
     */
    public void orgDoOperation(String operateKey) {
        // addline opens the organisation selector; deleteline re-syncs the selector with the rows
        // that remain; savedata replaces all stored organisations of the scheme.
        switch (operateKey) {
            case BTN_ADD_LINE:
                openOrgF7();
                break;
            case BTN_DELETE_LINE:
                refreshOrgF7();
                break;
            case BTN_SAVE:
                // The scheme id arrives as a string custom parameter set by showOrg; the delete
                // runs before the save so the saved rows fully replace the old set.
                String signSchemeId = (String) formView.getFormShowParameter().getCustomParam(SIGN_SCHEMEID);
                deleteEntry(signSchemeId);
                saveData(signSchemeId);
                break;
            default:
                break;
        }
    }

    /**
     * 先删除，再添加
     * @param signSchemeId id
     */
    private void deleteEntry(String signSchemeId) {
        // TX.required joins or starts a transaction; on error the handle is marked for rollback
        // and the exception rethrown. saveData runs after this handle closes, so the delete and
        // the save are not inside one transaction opened here.
        try (TXHandle h = TX.required()) {
            try {
                // 参数化sql清除数据
                SqlParameter[] params = new SqlParameter[1];
                // -5 is the JDBC BIGINT type code; a null or non-numeric id throws here before any
                // row is deleted.
                params[0] = new SqlParameter(":fschemeid", -5, Long.parseLong(signSchemeId));
                String sql = String.format("delete from %s where fschemeid = ?;", TABLE_ORG);
                DB.execute(DBRoute.basedata, sql, params);
            } catch (Exception e1) {
                h.markRollback();
                throw e1;
            }
        }
    }

    /**
     * 保存数据
     * @param signSchemeId id
     */
    private void saveData(String signSchemeId) {
        // One new entity object is built per entry row, with row i read by index from the model.
        DynamicObjectCollection list = dataModel.getEntryEntity(ENTITY_ORG);
        DynamicObject[] orgArr = new DynamicObject[list.size()];
        for(int i = 0; i < list.size(); i++) {
            // 根据实体名称获取实体对象metadata，从而生成动态对象类型dt
            DynamicObjectType dt = EntityMetadataCache.getDataEntityType(SIGNENTITY_ORG);
            // 利用实体类型对象创建空的动态对象
            DynamicObject schemeOrg = new DynamicObject(dt);
            // 为对象赋值
            schemeOrg.set(SCHEME_ID, signSchemeId);
            // The organisation value and include-sub-organisation flag are copied from the
            // matching model row, and the scheme id is set from the string parameter.
            schemeOrg.set(ORG_ID, dataModel.getValue(ORG_ID, i));
            schemeOrg.set(IS_INCLUDE_SUB_ORG, dataModel.getValue(IS_INCLUDE_SUB_ORG, i));
            orgArr[i] = schemeOrg;
        }
        // With no entry rows an empty array is saved, so after deleteEntry the scheme has no
        // controlled organisations.
        SaveServiceHelper.save(orgArr);
        formView.showSuccessNotification(ResManager.loadKDString("保存成功。","PersonInformationPlugin_21",BOS_PORTAL_PLUGIN));
        // The form closes right after the success message, so nothing is returned to the list page
        // beyond its close callback.
        formView.close();
    }

    /**
     * 刷新f7数据
     */
    private void refreshOrgF7() {
        // 当前已有的数据
        DynamicObjectCollection curOrgList = dataModel.getEntryEntity(ENTITY_ORG);
        // Each row's organisation primary key is collected into a set, so duplicates collapse and
        // the multi-select field is reset to exactly the organisations left in the entry.
        Set<Long> ids = new HashSet<>();
        for(DynamicObject obj : curOrgList) {
            ids.add(Long.parseLong(String.valueOf(obj.getDynamicObject("orgid").getPkValue())));
        }
        dataModel.setValue(ORG_F7, ids.toArray());
    }

    /**
     * 按业务对象的组织职能打开组织f7
     */
    private void openOrgF7() {
        // The selector is limited to the organisation function of the chosen business object
        // before it is opened.
        MulBasedataEdit base =(MulBasedataEdit) formView.getControl(ORG_F7);
        // 按照传入的单据设置f7
        base.setOrgFuncId(getOrgFuncId(dataModel.getValue(BIZOBJECTID)));
        base.click();
    }

    /**
     * org主属性对应FromFunc获取
     * @param bizObject 业务对象标识
     * @return String
     */
    private String getOrgFuncId(Object bizObject) {
        // Each lookup step falls back to the default function id: a blank object, unknown
        // metadata, no main organisation property name, no such property, or a blank function.
        if (StringUtils.isBlank(bizObject)) {
            return DEFAULT_ORGFUNCID;
        }
        // 业务对象
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(bizObject.toString());
        if (dataEntityType == null) {
            return DEFAULT_ORGFUNCID;
        }
        // 获取业务对象主业务组织
        String mainOrg = dataEntityType.getMainOrg();
        if (StringUtils.isBlank(mainOrg)) {
            return DEFAULT_ORGFUNCID;
        }
        // 获取业务对象主业务组织属性
        MainOrgProp org = (MainOrgProp) dataEntityType.getProperty(mainOrg);
        if (org == null) {
            return DEFAULT_ORGFUNCID;
        }
        // 获取业务对象主业务组织属性值
        String orgfuncid = org.getOrgFunc();
        if (StringUtils.isBlank(orgfuncid)) {
            return DEFAULT_ORGFUNCID;
        }
        return orgfuncid;
    }

    /**
     * Loads the stored organisations of the scheme named in the show parameters into the entry
     * rows and into the multi-select field.
     */
    public void orgLoadData() {
        String signSchemeId = (String) formView.getFormShowParameter().getCustomParam(SIGN_SCHEMEID);
        signSchemeId = signSchemeId == null? "":signSchemeId;
        // A missing or blank id becomes 0L, so the query looks for scheme id 0.
        Long signSchemePkId = StringUtils.isBlank(signSchemeId)? 0L : Long.parseLong(signSchemeId);
        // 查询，当前方案有哪些受控组织
        DynamicObjectCollection query = QueryServiceHelper.query(SIGNENTITY_ORG, "orgid,isincludesuborg", new QFilter[] {new QFilter(SCHEME_ID, "=", signSchemePkId)});
        Set<Long> orgSet = new HashSet<>();

        // Rows are created in one batch and then filled in query order by index, and each
        // organisation id is also collected for the selector.
        int size = query.size();
        if(size > 0) {
            int i = 0;
            // 批量创建行数量
            dataModel.batchCreateNewEntryRow(ENTITY_ORG,size);
            for (DynamicObject dynamicObject : query) {
                dataModel.setValue(ORG_ID, dynamicObject.get(ORG_ID), i);
                dataModel.setValue(IS_INCLUDE_SUB_ORG, dynamicObject.get(IS_INCLUDE_SUB_ORG), i);
                orgSet.add(dynamicObject.getLong(ORG_ID));
                i++;
            }
        }
        // 往f7组件中添加
        dataModel.setValue(ORG_F7, orgSet.toArray());
    }

    /*************************         认证日志        ***************************/
    /**
     * 根据页面参数初始化认证日志
     *
     * @param showParameter 参数
     */
    public OperateConfirmLog initLogInfo(Map<String, Object> showParameter) {
        // Form number and operation keys come from the entityId and operationkey parameters;
        // operationkey may hold several comma-separated keys, which getVerifyOperateName turns
        // into display names. Log type 3 is set for every record built here.
        OperateConfirmLog confirmLog = new OperateConfirmLog();
        confirmLog.setFormNumber((String) showParameter.get("entityId"));
        confirmLog.setVerifyOperate(getVerifyOperateName((String) showParameter.get("entityId"), (String) showParameter.get("operationkey")));
        confirmLog.setOpUser(RequestContext.get().getUserId());
        confirmLog.setOpDate(new Date());
        confirmLog.setLogType(3);
        return confirmLog;
    }

    /*************************          用户密码验证页面          ***************************/

    /**
     * 密码验证页面按钮点击
     *
     * @param evt 事件对象
     * @param userPdConfirmPlugin    插件
     */
    public void userPdConfirmClick(EventObject evt, AbstractFormPlugin userPdConfirmPlugin) {
        // Only btnok checks the password; any other clicked control closes the dialog.
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case BTN_OK:
                checkUserAuth(userPdConfirmPlugin);
                break;
            default:
                formView.close();
                break;
        }
    }

    /**
     * 校验当前用户的密码
     */
    private void checkUserAuth(AbstractFormPlugin userPdConfirmPlugin) {
        // Verify mode 0 marks a password check in the log.
        OperateConfirmLog operateConfirmLog = initLogInfo(formView.getFormShowParameter().getCustomParams());
        operateConfirmLog.setVerifyMode(0);
        try {
            // 检查用户密码是否输入
            String userpdStr = (String) dataModel.getValue("userpd");
            // An empty password returns before the log call, so no log entry is written for it.
            if (!StringUtils.isNotEmpty(userpdStr)) {
                formView.showTipNotification(String.format(
                        ResManager.loadKDString("请输入密码。", "UserPdConfirmPlugin_6", BOS_PORTAL_PLUGIN)));
                return;
            }
            // The login name depends on the user: administrators use their number and other users
            // their phone.
            String userStr = getUserStr();
            if (StringUtils.isNotEmpty(userStr)) {
                // 缓存用户名和密码
                pageCache.put("user", userStr);
                pageCache.put("userpd", userpdStr);
            }
            // The password is read back from the page cache; when the login name was empty nothing
            // was cached, and the value from an earlier attempt, if any, is used.
            String userpd = pageCache.get("userpd");
            // 调用接口，根据用户名，判断用户密码是否正确
            Account dataCenter = AccountUtils.getAccountById(RequestContext.get().getAccountId());
            Map<String, String> userInfo = new HashMap<>(10);
            userInfo.put("userid", RequestContext.get().getUserId());
            // The login name and password are checked against the current account through the
            // self-created authentication path, with the current user id passed in userInfo.
            UserAuthResult userAuthResult = SelfCreateAuth.loginByUserAndPassword(userStr, userpd, dataCenter, userInfo);
            // A failed check shows an error and records a failure; success replays the held
            // operation through switch2OriginOp, which also records success.
            if (!userAuthResult.isSucess()) {
                formView.showErrorNotification(
                        String.format(
                                ResManager.loadKDString(
                                        "密码认证失败，请重新输入。", "UserPdConfirmPlugin_0", BOS_PORTAL_PLUGIN)));
                operateConfirmLog.setOpResult(ResManager.loadKDString("密码错误，认证失败",
                        "UserPdConfirmPlugin_1", BOS_PORTAL_PLUGIN));
            } else {
                // 密码正确，切换到原操作
                switch2OriginOp(userPdConfirmPlugin,operateConfirmLog);
            }
        } catch (Exception e) {
            // Exceptions are logged and recorded as a plain failure; the log write below sits
            // outside the try, so it still runs.
            LOG.error(e);
            operateConfirmLog.setOpResult(ResManager.loadKDString("认证失败",
                    "UserPdConfirmPlugin_2", BOS_PORTAL_PLUGIN));
        }
        // 记录认证日志
        LoginLogUtils.addAuthOpLog(RequestContext.get().getGlobalSessionId(), operateConfirmLog);
    }

    /**
     * @apiNote 当前用户名
     * @return String
     */
    private String getUserStr() {
        Map<String, Object> userInfoByID = UserServiceHelper.getUserInfoByID(RequestContext.get().getCurrUserId());
        String number = (String) userInfoByID.get("number");
        // An administrator number is returned as the login name; every other user is identified by
        // the phone from their user info.
        return AdminUtils.getAdminList().contains(number)
                ? number : (String) userInfoByID.get(PHONE);
    }

    /**
     * 切换到原操作
     *
     * @param formPlugin 二次认证插件实例
     * @apiNote 切换到原按钮操作
     */
    protected static void switch2OriginOp(AbstractFormPlugin formPlugin, OperateConfirmLog operateConfirmLog) {
        // 打开页面来源
        Map<String, Object> showParameter = formPlugin.getView().getFormShowParameter().getCustomParams();
        // operationkey names the held operation; operateoption, if present, is JSON whose
        // "variables" map is copied into a fresh OperateOption.
        String operationKey = (String) showParameter.get("operationkey");
        OperateOption option = OperateOption.create();
        String operateJsonStr = (String) showParameter.get("operateoption");
        // Without operateoption the option stays empty and the confirmsource variable is not set.
        if (StringUtils.isNotEmpty(operateJsonStr)) {
            Map<String, Object> operateMap = SerializationUtils.fromJsonString(operateJsonStr, Map.class);
            Map<String, String> map = (Map<String, String>) operateMap.get("variables");
            for (Map.Entry<String, String> entry : map.entrySet()) {
                option.setVariableValue(entry.getKey(), entry.getValue());
            }
            // 记录确认来源插件
            option.setVariableValue("confirmsource", formPlugin.getClass().getSimpleName());
        }
        // pageid identifies the source page; its view is fetched through this dialog's view and
        // the operation is invoked there with the rebuilt option.
        String pageid = (String) showParameter.get("pageid");
        final IFormView sourceView = formPlugin.getView().getView(pageid);
        sourceView.invokeOperation(operationKey,option);
        // 通知父页面并关闭二次认证页面
        formPlugin.getView().sendFormAction(formPlugin.getView().getParentView());
        formPlugin.getView().close();
        // 放个缓存，记录已经进行过操作的特征
        cacheSaveOp(operationKey, (String) showParameter.get("entityId"));
        operateConfirmLog.setOpResult(ResManager.loadKDString("认证成功",
                "UserPdConfirmPlugin_3", BOS_PORTAL_PLUGIN));
    }

    /**
     * The attribute key is entityId plus operationKey, scoped to the global session id, holding
     * operationKey for 28800 seconds (8 hours).
     */
    private static void cacheSaveOp(String operationKey, String entityId) {
        CacheLoginUtils.setAttribute(entityId + operationKey,
                RequestContext.get().getGlobalSessionId(),
                operationKey,
                28800
        );
    }
    /*************************         方案设置中操作         ***************************/

    @SuppressWarnings("unchecked")
    public String getVerifyOperateName(String formNumber, String operate) {
        // operate is a comma list of keys; each key is matched against the form's operations and
        // their names for Lang.get().name() are collected. A key with no match adds nothing, so
        // "save,submit" gives two names joined by a comma, or one if a key is unknown.
        List<Map<String, Object>> ops = EntityMetadataCache.getDataEntityOperate(formNumber);
        String[] operations = operate.split(",");
        ArrayList<String> nameList = new ArrayList<>(8);
        for (String operation : operations) {
            List<String> collect = ops.stream().filter(v -> operation.equals(v.get("key")))
                    .map(v -> {
                        Map<String, String> name = (Map<String, String>) v.get("name");
                        String s = name.get(Lang.get().name());
                        return s;
                    }).collect(Collectors.toList());
            nameList.addAll(collect);
        }
        return String.join(",", nameList);
    }

    /**
     * 设置加签配置的初始值
     */
    @SuppressWarnings("unchecked")
    public void opSchemeInitValue() {
        //所有参数
        Map<String, Object> paraMap = formView.getFormShowParameter().getCustomParams();
        // opentype "new" stops after the object and operations are set, so only modify fills the
        // remaining fields from the parameters.
        String opentype = (String) paraMap.get("opentype");
        //单据标识
        String formNumber = (String) paraMap.get(FORM_NUMBER);
        pageCache.put(FORM_NUMBER, formNumber);
        //操作列表
        List<Map<String, Object>> result = (List<Map<String, Object>>) paraMap.get(VALUE);
        // The operation list is stored as JSON under "value"; getOperations and appendOperations
        // use that cache as the working copy of the selection.
        pageCache.put(VALUE, SerializationUtils.toJsonString(result));
        dataModel.setValue(FORM_OBJECT, formNumber);
        // Only the first map's verifyoperate codes are turned into display names for the field.
        if (ObjectUtils.isNotEmpty(result)) {
            String operateName = getVerifyOperateName(formNumber, (String) result.get(0).get(VERIFY_OPERATE));
            dataModel.setValue(VERIFY_OPERATE, operateName);
        }
        if ("new".equals(opentype)) {
            return;
        }
        dataModel.setValue(AUTH_ONCE, paraMap.get(AUTH_ONCE));
        dataModel.setValue(VERIFY_MODE, paraMap.get(VERIFY_MODE));
        dataModel.setValue(STATUS, paraMap.get("enable"));
    }


    /**
     * 方案操作界面的操作，包括选择操作和确定操作
     *
     * @param evt    事件对象
     * @param plugin 插件
     * @see EventObject
     * @see AbstractFormPlugin
     */
    public void opSchemeClick(EventObject evt, AbstractFormPlugin plugin) {
        // The operation field opens the selector; btnok validates and returns the scheme; any
        // other key does nothing.
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case VERIFY_OPERATE:
                getVerifyOperate(plugin);
                break;
            case BTN_OK:
                /*
                 * 选择完成后，根据所选的单据标识和所选的按钮操作(带特征)，组装成结构返回给方案列表界面
                 * 并且关闭当前界面，并在方案列表界面进行显示
                 * */
                returnDataAndClose();
                break;
            default:
        }
    }

    /**
     * 返回到父界面并关闭
     */
    public void returnDataAndClose() {
        // 拼装传递给方案列表
        Map<String, Object> para = new HashMap<>();
        // Id (the parent form id) and _Type_ are written into the first cached operation map
        // before it is read back, so both travel in the returned list.
        FormShowParameter showParameter = formView.getFormShowParameter();
        appendOperations("Id", showParameter.getParentFormId());
        appendOperations("_Type_", "CertRule");

        List<Map<String, Object>> verifyOperations = getOperations();
        para.put(VALUE, verifyOperations);
        para.put(FORM_OBJECT, dataModel.getValue(FORM_OBJECT));
        para.put(VERIFY_MODE, dataModel.getValue(VERIFY_MODE));
        para.put(AUTH_ONCE, dataModel.getValue(AUTH_ONCE));
        para.put(STATUS, dataModel.getValue(STATUS));
        // With no business object a tip is shown and the form stays open.
        if (dataModel.getValue(FORM_OBJECT) == null) {
            formView.showTipNotification(
                    ResManager.loadKDString(
                            "请选择业务对象。",
                            "OpSchemePlugin_1",
                            BOS_PORTAL_PLUGIN));

        } else {
            DynamicObject value = (DynamicObject) dataModel.getValue(FORM_OBJECT);
            // Only for a new scheme (no fid parameter), a form number that already has a scheme is
            // rejected, which keeps one scheme per business object.
            if (null == showParameter.getCustomParam("fid") && existScheme(value.getString("number"))) {
                formView.showTipNotification(ResManager.loadKDString(
                        "当前单据已存在方案。", "OpConfirmListPlugin_5", BOS_PORTAL_PLUGIN), 3000);
                return;
            }
            para.put(KEY_FID, showParameter.getCustomParam(KEY_FID));
            // The close flag is set before the check result is used, so even when a tip is shown,
            // a later close skips the unsaved-changes prompt.
            String message = checkData();
            pageCache.put("close", "1");
            if (!StringUtils.isEmpty(message)) {
                formView.showTipNotification(message);
            } else {
                // The map goes to the list page's close callback, where afterShowNewForm builds
                // and saves the scheme.
                formView.returnDataToParent(para);
                formView.close();
            }
        }
    }

    private String checkData() {
        // The value is trimmed first, so whitespace-only input counts as empty.
        String verifyOperate = (String) formView.getModel().getValue(VERIFY_OPERATE);
        if (StringUtils.isEmpty(verifyOperate.trim())) {
            return ResManager.loadKDString("操作不能为空。", "OpSchemePlugin_4", BOS_PORTAL_PLUGIN);
        }
        return "";
    }

    /**
     * 加载当前注册到二次认证机制里的操作列表
     *
     * @param plugin 插件
     */
    private void getVerifyOperate(AbstractFormPlugin plugin) {
        // Opens the operation selector as a modal, passing the metadata context from this form's
        // own parameters.
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("bos_operationselect");
        List<List<Map<String, Object>>> context = (List<List<Map<String, Object>>>) formView.getFormShowParameter().getCustomParams().get("context");
        parameter.setCustomParam(META_CONTEXT, context);
        Object bizObj = dataModel.getValue(FORM_OBJECT);
        if (bizObj instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) bizObj;
            // A chosen business object replaces the cached form number, so the selector lists that
            // object's operations.
            pageCache.put(FORM_NUMBER, obj.getString("number"));
        }
        String formNumber = pageCache.get(FORM_NUMBER);
        parameter.setCustomParam(FORM_NUMBER, formNumber);
        List<Map<String, Object>> operations = getOperations();
        // The first cached map's codes are passed as operates for the selector.
        if (operations != null && operations.size() > 0) {
            parameter.setCustomParam("operates", operations.get(0).get(VERIFY_OPERATE));
        }
        // The callback id verifyoperate routes the result back to opSchemeClosed.
        parameter.setCloseCallBack(new CloseCallBack(plugin, VERIFY_OPERATE));
        formView.showForm(parameter);
    }

    /**
     * 把键值追加到页面缓存中首个操作配置里
     *
     * @param key   键
     * @param value 值
     */
    private void appendOperations(String key, Object value) {
        // getOperations never returns null, so an empty list gets one new map; the first map is
        // updated and the whole list re-serialised to the cache.
        List<Map<String, Object>> operations = getOperations();
        if (ObjectUtils.isEmpty(operations)) {
            operations.add(new HashMap<>());
        }
        operations.get(0).put(key, value);
        pageCache.put(VALUE, SerializationUtils.toJsonString(operations));
    }

    /**
     * 获取已经配置的操作
     *
     * @return List
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> getOperations() {
        // Missing or unparsable cache content becomes an empty list, so callers can index or add
        // without null checks.
        List<Map<String, Object>> ops = SerializationUtils.fromJsonStringToList(pageCache.get(VALUE), Map.class);
        if (ops == null) {
            return new ArrayList<>();
        }
        return ops;
    }

    /**
     * 方案操作界面回传事件
     *
     * @param closedCallBackEvent 回调事件对象
     * @see ClosedCallBackEvent
     */
    @SuppressWarnings("unchecked")
    public void opSchemeClosed(ClosedCallBackEvent closedCallBackEvent) {
        // Only the verifyoperate callback with a non-empty map is handled; other returns are
        // ignored.
        String actionId = closedCallBackEvent.getActionId();
        Object returenData = closedCallBackEvent.getReturnData();
        if (returenData instanceof Map) {
            Map<String, Object> data = (Map<String, Object>) returenData;
            if (VERIFY_OPERATE.equalsIgnoreCase(actionId) && ObjectUtils.isNotEmpty(data)) {
                // 根据返回结果，处理成需要显示在界面的内容
                List operations = (List) data.get(VERIFY_OPERATE);
                // OpCode
                String operationsString = getOperationsString(operations, "OpCode");
                // OpName
                String operationsName = getOperationsString(operations, "OpName");
                // A joined code string longer than 600 characters is rejected, and the earlier
                // selection stays in the field and the cache.
                if (StringUtils.isNotEmpty(operationsString) && operationsString.length() > 600) {
                    formView.showTipNotification(
                            ResManager.loadKDString("加签操作长度超出限制，请重新选择。", "OpSchemePlugin_2", BOS_PORTAL_PLUGIN));
                    return;
                }
                // Names go to the visible field, while codes go to the cached operation map that
                // returnDataAndClose hands back.
                dataModel.setValue(VERIFY_OPERATE, operationsName);
                appendOperations(VERIFY_OPERATE, operationsString);
            }
        }
    }

    /**
     * 把操作列表中指定字段的值用逗号拼接
     *
     * @param operations 操作列表
     * @param opCode 取值字段，OpName 或者 OpCode
     * @return String
     */
    @SuppressWarnings("unchecked")
    private String getOperationsString(List<Map<String, Object>> operations, String opCode) {
        // Joins one field of each map with commas; OpCode values "save" and "submit" give
        // "save,submit".
        StringBuilder builder = new StringBuilder();
        int size = operations.size();
        for (int i = 0; i < size; i++) {
            builder.append(operations.get(i).get(opCode));
            if (i < size - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * 生成验证码
     *
     * @param key 图片控件key
     */
    public void generatorCaptcha(String key) {
        try {
            // The helper's map supplies the image URL under content and the answer under
            // verifycode; an empty map leaves the previous captcha and timestamp in place.
            Map<String, Object> map = CaptchaGeneratorUtils.generatorCaptcha();
            if (!kd.bos.dataentity.utils.ObjectUtils.isEmpty(map)) {
                Image image = (Image) formView.getControl(key);
                image.setUrl(map.get("content").toString());
                // The answer and the current time in milliseconds are what checkImgCode compares
                // against.
                pageCache.put("captcha", map.get("verifycode").toString());
                pageCache.put("captcha_time", System.currentTimeMillis() + "");
                // The image countdown is set to 59 seconds and then hidden.
                countDown(IMG_COUNTDOWN_AP, IMG_CODE_TIMEOUT);
                formView.setVisible(Boolean.FALSE, new String[]{IMG_COUNTDOWN_AP});
            }
        } catch (IOException e) {
            // An IOException is only logged, so the old captcha, or none, remains.
            LOG.error("验证码生成失败。");
        }
    }

    /**
     * 邮箱界面验证码的页面按钮
     *
     * @param evt    事件对象
     * @param formPlugin 插件
     * @see EventObject
     * @see AbstractFormPlugin
     */
    public void verifyEmailClick(EventObject evt, AbstractFormPlugin formPlugin) {
        // Mirrors verifyCodeClick for the email dialog, with the same button and image keys.
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case BTN_GET_CODE:
                getEmailCode();
                break;
            case BTN_OK:
                checkEmailCode(formPlugin);
                break;
            case "imageap":
                generatorCaptcha("imageap");
                break;
            default:
        }
    }

    /**
     * 校验邮箱验证码是否正确
     *
     * @param formPlugin 校验插件
     */
    private void checkEmailCode(AbstractFormPlugin formPlugin) {

        // Same flow as checkPhoneCode, with verify mode 2 and the bound email from loadEmail.
        OperateConfirmLog operateConfirmLog = initLogInfo(formPlugin.getView().getFormShowParameter().getCustomParams());
        operateConfirmLog.setVerifyMode(2);
        try {
            String emailNum = pageCache.get("emailCache");
            // 使用当前用户绑定的邮箱验证
            if (StringUtils.isNotEmpty(emailNum)) {
                // 验证时使用绑定的邮箱
                pageCache.put("email", emailNum);
            }
            emailNum = pageCache.get("email");
            String verifyCode = (String) dataModel.getValue("verifycode");
            // Empty input returns before verifyCode, so no failure is counted and no log is
            // written.
            if (StringUtils.isEmpty(emailNum) || StringUtils.isEmpty(verifyCode)) {
                // 邮箱或验证码为空
                formView.showTipNotification(ResManager.loadKDString("请输入邮箱验证码。",
                        "VerifyCodePlugin_11", BOS_PORTAL_PLUGIN));
                return;
            }
            // The email address keys the same code and counter entries that verifyCode reads.
            if (verifyCode(emailNum, verifyCode, EMAIL)) {
                doContinueOperate(formPlugin, operateConfirmLog);
            } else {
                operateConfirmLog.setOpResult(ResManager.loadKDString("验证码错误，认证失败",
                        "UserPdConfirmPlugin_5", BOS_PORTAL_PLUGIN));
            }
            // 记录认证日志
            LoginLogUtils.addAuthOpLog(RequestContext.get().getGlobalSessionId(), operateConfirmLog);
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    /**
     * 获取验证码事件
     */
    private void getEmailCode() {
        // Uses the bound email cached by loadEmail, not a typed value.
        Object email = pageCache.get("emailCache");
        // 邮箱为空
        if (StringUtils.isBlank(email)) {
            formView.showErrorNotification(ResManager.loadKDString("请输入新邮箱账号。",
                    "PersonInformationPlugin_100", BOS_PORTAL_PLUGIN));
            return;
        }
        // 邮箱格式不对
        boolean isEmail = StringUtils.isEmail(email.toString());
        if (!isEmail) {
            formView.showErrorNotification(ResManager.loadKDString("请输入正确的邮箱格式。",
                    "PersonInformationPlugin_101", BOS_PORTAL_PLUGIN));
            return;
        }
        RequestContext requestContext = RequestContext.get();
        Account account = AccountUtils.getAccountById(requestContext.getAccountId());
        int msgTimeout = LoginMessageUtils.getMsgTimeout(account);
        //校验图形验证码
        boolean imgCodeFlag = checkImgCode();
        // 校验图形验证码通过，同时调用发送邮件
        if (imgCodeFlag && sendEmail(email.toString(), msgTimeout)) {
            formView.showSuccessNotification(getSendSuccessMsg(), 2000);
            startCountDown(BTN_GET_CODE, EMAIL_NEWCOUNTDOWN_AP, EMAIL_NEWLABEL_AP, msgTimeout);
        }
    }

    /**
     * 发送邮箱验证码
     */
    private boolean sendEmail(String email, int msgTimeout) {
        RequestContext requestContext = RequestContext.get();
        Account account = AccountUtils.getAccountById(requestContext.getAccountId());
        // The email message channel must be enabled for the account before any code is made.
        if (!SmsService.isMsgChannelEnable(account, "email")) {
            formView.showTipNotification(ResManager.loadKDString("请联系管理员启用电子邮件通知。",
                    "PersonInformationPlugin_74", BOS_PORTAL_PLUGIN), 2000);
            return false;
        }
        String titleValue = "portal_code_number";
        // The lock key is the email plus "portal_code_number"; when it is absent the failure
        // counter is cleared before a new code is generated.
        String phoneCodeCache = cacheService.get(email + titleValue);
        // 有效时间内不重复发送，避免浪费资源
        if (StringUtils.isNotBlank(phoneCodeCache)) {
            formView.showTipNotification(String.format(
                    ResManager.loadKDString("%s秒内不能重复发送验证码。",
                            "PersonInformationPlugin_123", BOS_PORTAL_PLUGIN), msgTimeout), 2000);
            return false;
        } else {
            // 清除原有的校验次数
            cacheService.remove(getVerifyTimeKey(email));
        }
        IMessageService service = (IMessageService) ServiceFactory.getService("IMessageService");
        SecureRandom random = new SecureRandom();
        // Same six-digit generation and neighbour rule as the SMS path: 7 becomes "000007" and
        // then "010107".
        int pCode = random.nextInt(1000000);
        String pCodeStr = "00000" + pCode;
        // 验证码固定为6位数，不够的，位数补0。
        pCodeStr = pCodeStr.substring(pCodeStr.length() - 6);
        // 验证码修改规则添加进来
        pCodeStr = modifyPhoneCode(pCodeStr);
        cacheService.put(email + titleValue, pCodeStr);
        cacheService.expireAfter(email + titleValue, msgTimeout);
        // The key built here equals the email plus "portal_code_numbercode", the key verifyCode
        // reads, with a 300-second life.
        cacheService.put(email + titleValue + "code", pCodeStr, 300);
        EmailInfo emailInfo = new EmailInfo();
        // The content is sent as plain text to the single bound address.
        emailInfo.setContentMimeType("TEXT");
        List<String> receivers = new ArrayList<>();
        receivers.add(email);
        emailInfo.setReceiver(receivers);
        emailInfo.setTitle(
                ResManager.loadKDString("身份认证", "VerifyCodePlugin_7", BOS_PORTAL_PLUGIN));
        String message = String.format(
                ResManager.loadKDString("验证码：%s，来自短信二次身份认证，五分钟有内效。",
                        "SecondConfirmPluginService_2", BOS_PORTAL_PLUGIN), pCodeStr);
        emailInfo.setContent(message);
        service.sendEmail(emailInfo);
        return true;
    }

    public boolean existScheme(String formNumber) {
        // True when at least one scheme row has this form number.
        DynamicObjectCollection query = QueryServiceHelper.query(OPERATE_SCHEME, "id", new QFilter[]{new QFilter(KEY_FORMNUMBER, "=", formNumber)});
        return query != null && query.size() > 0;
    }

    /*************************         方案列表界面         ***************************/

    /**
     * 重新加载方案并刷新列表
     *
     * @param bizAppId 节点ID
     */
    public void confirmListRefreshPage(String bizAppId) {
        // Reloads every scheme from the database, replaces both caches, then shows the subset for
        // the given node.
        List<OperateConfirmScheme> allSchemes = loadAllScheme();
        putSchemeCache(allSchemes);
        searchByNodeId(allSchemes, bizAppId);
    }

    /**
     * 根据界面树节点查询展示
     */
    public void searchByNodeId(List<OperateConfirmScheme> allSchemes, String nodedId) {
        List<OperateConfirmScheme> mySchemes = new ArrayList<>();
        // A blank node id or the root id shows every scheme; other ids are filtered through the
        // tree.
        if (StringUtils.isBlank(nodedId)) {// 展示所有方案
            mySchemes.addAll(allSchemes);
        } else {
            // The tree JSON must have been stored by buildTreeNodes on this page.
            String rootNodeJson = (String) pageCache.getBigObject(CACHE_ID_TREE_NODES);
            BizAppTreeBuilder bizAppTreeBuilder = SerializationUtils.fromJsonString(rootNodeJson, BizAppTreeBuilder.class);
            TreeNode rootNode = bizAppTreeBuilder.getRootNode();
            if (rootNode.getId().equals(nodedId)) {// 展示所有方案
                mySchemes.addAll(allSchemes);
            } else {
                treeNodeSearch(rootNode, nodedId, bizAppTreeBuilder, allSchemes, mySchemes);
            }
        }
        refreshEntryGrid(mySchemes);
    }

    /**
     * 根据树节点id 查询方案集合
     */
    private void treeNodeSearch(TreeNode rootNode, String nodedId, BizAppTreeBuilder bizAppTreeBuilder,
                                List<OperateConfirmScheme> allSchemes, List<OperateConfirmScheme> mySchemes) {
        // 获取点击的树节点
        TreeNode cloudNode = null;// 点击树节点属于云
        // Only direct children of the root are treated as cloud nodes; any other id is handled as
        // an app id.
        for (TreeNode node : rootNode.getChildren()) {
            if (node.getId().equals(nodedId)) {
                cloudNode = node;
                break;
            }
        }

        Set<String> bizAppIds = new HashSet<>();
        // A cloud node collects its own id, each child app id and each child's extension app ids.
        // An app node collects itself and its extensions.
        if (cloudNode != null) {// 点击树节点属于云
            bizAppIds.add(nodedId);
            if (cloudNode.getChildren() != null) {
                for (TreeNode bizAppNode : cloudNode.getChildren()) {
                    bizAppIds.add(bizAppNode.getId());
                    bizAppIds.addAll((Collection) bizAppTreeBuilder.getAppExtIds().get(bizAppNode.getId()));
                }
            }
        } else {
            bizAppIds.add(nodedId);
            bizAppIds.addAll((Collection) bizAppTreeBuilder.getAppExtIds().get(nodedId));
        }

        // Schemes are kept when their biz app id is in the collected set.
        for (OperateConfirmScheme scheme : allSchemes) {
            if (bizAppIds.contains(scheme.getBizAppId())) {
                mySchemes.add(scheme);
            }
        }
    }

    /**
     * 刷新分录表格
     *
     * @param schemes 认证方案集合
     */
    private void refreshEntryGrid(List<OperateConfirmScheme> schemes) {
        // The entry is cleared first, so an empty list leaves an empty grid; rows are filled
        // between beginInit and endInit and the grid refreshed once.
        dataModel.deleteEntryData(KEY_ENTRY_ENTITY);
        if (schemes.size() > 0) {
            dataModel.beginInit();
            dataModel.batchCreateNewEntryRow(KEY_ENTRY_ENTITY, schemes.size());
            for (int index = 0; index < schemes.size(); index++) {
                OperateConfirmScheme scheme = schemes.get(index);
                renderRow(scheme, index);
            }
            dataModel.endInit();
        }
        formView.updateView(KEY_ENTRY_ENTITY);
    }

    /**
     * 加载所有的二次认证方案
     *
     * @return List
     * @see OperateConfirmScheme
     */
    private List<OperateConfirmScheme> loadAllScheme() {
        // Values are read by position in the select list: 1 formnumber, 2 verifyoperate, 3
        // verifymode, 4 bizappid, 5 enable, 6 authonce.
        DynamicObjectCollection operateScheme = QueryServiceHelper.query(OPERATE_SCHEME,
                "id,formnumber,verifyoperate,verifymode,bizappid,enable,authonce",
                new QFilter[0]);
        List<OperateConfirmScheme> allScheme = new ArrayList<>(10);
        for (DynamicObject dynamicObject : operateScheme) {
            OperateConfirmScheme scheme = new OperateConfirmScheme();
            scheme.setId(dynamicObject.getLong("id"));
            scheme.setFormNumber(dynamicObject.getString(1));
            scheme.setVerifyOperate(dynamicObject.getString(2));
            scheme.setVerifyMode(dynamicObject.getInt(3));
            scheme.setBizAppId(dynamicObject.getString(4));
            scheme.setEnable(dynamicObject.getInt(5));
            // Each scheme triggers metadata reads for its form name and operation names.
            scheme.setFormName(getFormName(scheme.getFormNumber()));
            scheme.setVerifyOperateDesc(getOperationsString(scheme.getVerifyOperate(), scheme.getFormNumber()));
            // The stored boolean is turned into 1 or 0 for the pojo.
            scheme.setAuthOnce(getInt(dynamicObject.getBoolean(6)));
            allScheme.add(scheme);
        }
        return allScheme;
    }

    /**
     * 渲染一行
     *
     * @param scheme 方案
     * @param rowIndex 行号
     */
    private void renderRow(OperateConfirmScheme scheme, int rowIndex) {
        // 应用信息
        DynamicObject dynamicObject = getAppInfo(scheme.getBizAppId());
        // The app name is written only when the app record loaded; otherwise the column stays
        // empty.
        if (dynamicObject != null) {
            ILocaleString name = dynamicObject.getLocaleString("name");
            dataModel.setValue("bizappid", name.getLocaleValue(), rowIndex);
        }
        // 业务单据相关
        dataModel.setValue(KEY_FID, Long.valueOf(scheme.getId()), rowIndex);

        dataModel.setValue(KEY_FORMNUMBER, scheme.getFormNumber(), rowIndex);
        dataModel.setValue(KEY_FORM_NAME, scheme.getFormName(), rowIndex);
        // Model type "bill" or "base" (any case) maps to a localized label; any other type shows
        // an empty string.
        String modelType = FormMetadataCache.getFormConfig(scheme.getFormNumber()).getModelType();
        String billTypeName = ResManager.loadKDString("单据", "SecondConfirmPluginService_0", BOS_PORTAL_PLUGIN);
        String baseTypeName = ResManager.loadKDString("基础资料", "SecondConfirmPluginService_1", BOS_PORTAL_PLUGIN);
        dataModel.setValue("formtype",
                "bill".equalsIgnoreCase(modelType) ? billTypeName
                : "base".equalsIgnoreCase(modelType) ? baseTypeName : "", rowIndex);

        // 操作相关
        String operateName = getVerifyOperateName(scheme.getFormNumber(), scheme.getVerifyOperate());
        // Raw codes go to verifyopcode and display names to the visible column; doModify and
        // updateSchemeStatus read the raw codes back.
        dataModel.setValue("verifyopcode", scheme.getVerifyOperate(), rowIndex);
        dataModel.setValue(VERIFY_OPERATE, operateName, rowIndex);
        dataModel.setValue("verifymode", Integer.valueOf(scheme.getVerifyMode()), rowIndex);
        dataModel.setValue("enable", Integer.valueOf(scheme.getEnable()), rowIndex);
        dataModel.setValue(AUTH_ONCE, Integer.valueOf(scheme.getAuthOnce()), rowIndex);

    }

    /**
     * 获取应用信息
     *
     * @param bizAppId 应用主键ID
     * @return DynamicObject
     */
    private DynamicObject getAppInfo(String bizAppId) {
        // Any load error is logged and turned into null, which renderRow skips.
        try {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(bizAppId, "bos_devportal_bizapp", "number,name");
            return dynamicObject;
        } catch (Exception e) {
            LOG.error(e);
            return null;
        }
    }

    /**
     * 布尔值转换
     *
     * @param value 布尔值
     * @return int
     */
    private int getInt(Boolean value) {
        // The argument is unboxed, so callers must pass a non-null Boolean.
        if (value) {
            return 1;
        }
        return 0;
    }

    /**
     * 获取操作名称描述
     *
     * @param operationStr 原操作
     * @param formNumber   表单标识
     * @return String
     */
    @SuppressWarnings("unchecked")
    private String getOperationsString(String operationStr, String formNumber) {
        // A blank form number returns the keys unchanged; otherwise each key is replaced by its
        // name, so "save,submit" becomes the two names joined by a comma.
        if (StringUtils.isBlank(operationStr)) {
            return "";
        }

        boolean showName = false;
        List<Map<String, Object>> ops = null;
        if (!StringUtils.isBlank(formNumber)) {
            showName = true;
            ops = EntityMetadataCache.getDataEntityOperate(formNumber);
        }

        StringBuilder builder = new StringBuilder();
        int i = 0;
        String[] operations = operationStr.split(",");
        for (String name : operations) {
            if (showName) {
                name = getOpName(name, ops);
            }
            builder.append(name);
            i++;
            if (i < operations.length) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * 获取form名称
     *
     * @param formNumber 单据标识
     * @return String 单据名称
     */
    private String getFormName(String formNumber) {
        // Looks up the entity metadata id by number and returns its name, or an empty string at
        // the first missing step.
        if (StringUtils.isBlank(formNumber)) {
            return "";
        }
        String formId = MetadataDao.getIdByNumber(formNumber, MetaCategory.Entity);
        if (StringUtils.isBlank(formId)) {
            return "";
        }
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(formId, MetaCategory.Entity);
        return entityMetadata.getName() == null ? "" : entityMetadata.getName().toString();
    }

    /**
     * 获取原单操作名称
     *
     * @param opKey 操作key
     * @param ops   对应form所有操作
     * @return String 操作名称
     */
    @SuppressWarnings("unchecked")
    private String getOpName(String opKey, List<Map<String, Object>> ops) {
        // Names are looked up with Lang.get().toString(); when no name is found the key itself is
        // returned and the full operation list is logged.
        String opName = "";
        for (Map<String, Object> op : ops) {
            if (StringUtils.equals(opKey, String.valueOf(op.get("key")))) {
                opName = op.get("name") == null ? "" : ((Map<String, String>) op.get("name")).get(Lang.get().toString());
                break;
            }
        }
        if (StringUtils.isBlank(opName)) {
            opName = opKey;
            LOG.info("获取操作名称失败，opKey:" + opKey + " ops:" + SerializationUtils.toJsonString(ops));
        }
        return opName;
    }

    /**
     * 加载数据到缓存
     *
     * @param schemes 认证方案
     */
    private void putSchemeCache(List<OperateConfirmScheme> schemes) {
        // Both the page cache JSON and the field are replaced, so later getSchemeCache calls on
        // this instance return the new list.
        String schemesJsonString = SerializationUtils.toJsonString(schemes);
        pageCache.put(OPERATION_SCHEMES, schemesJsonString);
        allScheme = schemes;
    }

    /**
     * 列表界面里的操作按钮事件
     *
     * @param opKey  事件key
     * @param plugin 调用的子页面
     * @see AbstractListPlugin
     */
    public void confirmListDo(String opKey, AbstractListPlugin plugin) {
        // new, modify and delete match any case; addorg and refresh must match exactly.
        if (opKey.equalsIgnoreCase(NEW)) {
            doNew(plugin);
        } else if (opKey.equalsIgnoreCase(KEY_MODIFY)) {
            doModify(plugin);
        } else if (opKey.equalsIgnoreCase(KEY_DELETE)) {
            doBeforeDelete(plugin);
        } else if (opKey.equalsIgnoreCase("enable") || opKey.equalsIgnoreCase("disable")) {
            updateSchemeStatus(opKey);
        } else if (KEY_ADD_ORG.equals(opKey)) {
            showOrg(plugin);
        } else if (KEY_REFRESH.equals(opKey)) {
            // Refresh reloads for the node stored under currnode in the page cache.
            String nodeId = pageCache.get(CURR_NODE);
            confirmListRefreshPage(nodeId);
        }

    }

    /**
     * 增加受控组织
     *
     * @param plugin plugin
     */
    private void showOrg(AbstractListPlugin plugin) {
        // Without a selected and cached scheme nothing opens; the tip comes from getSelectScheme.
        OperateConfirmScheme myScheme = getSelectScheme();
        if (myScheme == null) {
            return;
        }
        // 显示动态表单
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORM_ID_ORG);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 把所选方案的id作为打开参数
        showParameter.setCustomParam("signSchemeId", String.valueOf(myScheme.getId()));
        // 设定回传事件
        CloseCallBack closeCallBack = new CloseCallBack(plugin, KEY_ADD_ORG);
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.setCaption(ResManager.loadKDString("受控组织", "OpConfirmListPlugin_0", BOS_PORTAL_PLUGIN));
        formView.showForm(showParameter);
    }

    /**
     * 获取当前选择的行对应方案
     *
     * @return Scheme
     */
    private OperateConfirmScheme getSelectScheme() {
        // The focused row index supplies the id, while the selection is only checked for being
        // non-empty.
        int rowIndex = dataModel.getEntryCurrentRowIndex("entryentity");
        EntryGrid grid = (EntryGrid) formView.getControl("entryentity");
        int[] selRows = grid.getSelectRows();
        if (selRows.length < 1) {
            formView.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "OpConfirmListPlugin_1", BOS_PORTAL_PLUGIN));
            return null;
        }
        // 单据主键id
        long fid = (long) dataModel.getValue(KEY_FID, rowIndex);
        // The scheme is found by id in the cached list; null is returned when the id is not there.
        List<OperateConfirmScheme> allSchemes = getSchemeCache();
        // 检查是否存在
        OperateConfirmScheme myScheme = null;
        for (OperateConfirmScheme scheme : allSchemes) {
            // 单据主键如果相等，方案id如果相等
            if (fid == scheme.getId()) {
                myScheme = scheme;
                break;
            }
        }
        return myScheme;
    }

    /**
     * 获取最新的加签缓存
     *
     * @return List
     * @see OperateConfirmScheme
     */
    @SuppressWarnings("unchecked")
    public List<OperateConfirmScheme> getSchemeCache() {
        // The field is filled lazily from the page cache JSON written by putSchemeCache; blank
        // JSON yields an empty list.
        if (allScheme != null) {
            return allScheme;
        }
        String schemesJsonString = pageCache.get(OPERATION_SCHEMES);
        if (StringUtils.isBlank(schemesJsonString)) {
            allScheme = new ArrayList<>();
        } else {
            allScheme = SerializationUtils.fromJsonStringToList(schemesJsonString, OperateConfirmScheme.class);
        }
        return allScheme;
    }

    /**
     * 启用、禁用选中的方案
     *
     * @param opKey key
     */
    private void updateSchemeStatus(String opKey) {
        // A pojo is rebuilt for each selected row from its grid values, with enable set from the
        // opKey.
        EntryGrid entry = (EntryGrid) formView.getControl("entryentity");
        int[] rows = entry.getSelectRows();
        int selectedCount = rows.length;
        if (selectedCount == 0) {
            formView.showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                    "OpConfirmListPlugin_1", BOS_PORTAL_PLUGIN));
        } else {
            // 原数据
            OperateConfirmScheme[] operateConfirmScheme = new OperateConfirmScheme[selectedCount];
            int i = 0;
            for (int rowIndex : rows) {
                OperateConfirmScheme opScheme = new OperateConfirmScheme();
                opScheme.setId((long) entry.getModel().getValue(KEY_FID, rowIndex));
                opScheme.setFormNumber((String) entry.getModel().getValue(KEY_FORMNUMBER, rowIndex));
                opScheme.setFormName(getFormName(opScheme.getFormNumber()));
                opScheme.setVerifyOperate((String) entry.getModel().getValue("verifyopcode", rowIndex));
                // The verify mode cell is read as a string and parsed, so it must hold a numeric
                // string.
                opScheme.setVerifyMode(Integer.parseInt((String) entry.getModel().getValue("verifymode", rowIndex)));
                opScheme.setAuthOnce(getInt((Boolean) entry.getModel().getValue(AUTH_ONCE, rowIndex)));
                if ("enable".equalsIgnoreCase(opKey)) {
                    opScheme.setEnable(1);
                } else {
                    opScheme.setEnable(0);
                }
                operateConfirmScheme[i] = opScheme;
                i++;
            }
            // After a successful save the service's scheme data is cleared and the grid reloaded
            // with a blank node, which shows every scheme.
            if (saveScheme(operateConfirmScheme)) {
                //更新方案缓存
                confirmService.clearType();
                confirmListRefreshPage("");
                String msg;
                if ("enable".equalsIgnoreCase(opKey)) {
                    msg = ResManager.loadKDString("启用成功。", "OpConfirmListPlugin_7", BOS_PORTAL_PLUGIN);
                } else {
                    msg = ResManager.loadKDString("禁用成功。", "OpConfirmListPlugin_9", BOS_PORTAL_PLUGIN);
                }
                formView.showSuccessNotification(msg);
            }
        }
    }

    /**
     * 二次认证方案批量更新
     *
     * @param schemes 多个方案
     * @return boolean
     */
    private boolean saveScheme(OperateConfirmScheme[] schemes) {
        // An empty array returns false. One scheme with id > 0 is updated, one with id <= 0 is
        // inserted through the pojo's ORM type, and two or more go to the batch update.
        if (kd.bos.dataentity.utils.ObjectUtils.isEmpty(schemes)) {
            return false;
        }
        IDataEntityType opSchemeType = OrmUtils.getDataEntityType(OperateConfirmScheme.class);
        Object[] result = null;
        MainEntityType type = EntityMetadataCache.getDataEntityType(OPERATE_SCHEME);
        // Every write path clears the cached entities of the scheme type so later reads see the
        // new values.
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
        int size = schemes.length;
        if (size == 1) {
            OperateConfirmScheme scheme = schemes[0];
            if (scheme.getId() > 0) {
                return schemeUpdate(scheme, type, cacheManager);
            } else {
                result = SaveServiceHelper.save(opSchemeType, new Object[]{scheme});
                cacheManager.removeByDt();
                return !kd.bos.dataentity.utils.ObjectUtils.isEmpty(result);
            }
        }
        return schemeBatchUpdate(size, schemes, type, cacheManager);
    }

    private boolean schemeBatchUpdate(int size, OperateConfirmScheme[] schemes, MainEntityType type, DataEntityCacheManager cacheManager) {
        // Loads all ids at once and pairs objs[j] with schemes[j] by position before writing them.
        Object[] ids = new Object[size];
        for (int i = 0; i < size; i++) {
            ids[i] = schemes[i].getId();
        }
        DynamicObject[] objs = BusinessDataServiceHelper.load(ids, type);
        for (int j = 0; j < size; j++) {
            objs[j] = setDynamicObject(objs[j], schemes[j]);
        }
        BusinessDataWriter.update(type, objs);
        cacheManager.removeByDt();
        return true;
    }

    private boolean schemeUpdate(OperateConfirmScheme scheme, MainEntityType type, DataEntityCacheManager cacheManager) {
        // Returns false when the id loads nothing, so no update runs.
        DynamicObject[] objs = BusinessDataServiceHelper.load(new Object[]{scheme.getId()}, type);
        if (kd.bos.dataentity.utils.ObjectUtils.isEmpty(objs)) {
            return false;
        }
        DynamicObject obj = objs[0];
        DynamicObject objSave = setDynamicObject(obj, scheme);
        BusinessDataWriter.update(type, new Object[]{objSave});
        cacheManager.removeByDt();
        return true;
    }

    private DynamicObject setDynamicObject(DynamicObject obj, OperateConfirmScheme scheme) {
        // Copies six fields onto the loaded object; biz app id and other stored fields keep their
        // loaded values.
        obj.set("id", scheme.getId());
        obj.set(KEY_FORMNUMBER, scheme.getFormNumber());
        obj.set(VERIFY_OPERATE, scheme.getVerifyOperate());
        obj.set(VERIFY_MODE, scheme.getVerifyMode());
        obj.set(AUTH_ONCE, scheme.getAuthOnce());
        obj.set("enable", scheme.getEnable());
        return obj;
    }

    /**
     * 删除数据检查选中行
     *
     * @param plugin plugin
     */
    private void doBeforeDelete(AbstractListPlugin plugin) {
        // Only asks for confirmation; the confirm callback with id delete reaches the plugin,
        // which performs the removal through doDelete.
        EntryGrid grid = (EntryGrid) formView.getControl(KEY_ENTRY_ENTITY);
        // 选中的行
        int[] selRows = grid.getSelectRows();
        if (selRows.length < 1) {
            formView.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "OpConfirmListPlugin_1", BOS_PORTAL_PLUGIN));
        } else {
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(KEY_DELETE,
                    plugin);
            String strDeleteConfirmTip = ResManager.loadKDString("确定删除选中的操作验证方案？",
                    "OpConfirmListPlugin_3", BOS_PORTAL_PLUGIN);
            formView.showConfirm(strDeleteConfirmTip, MessageBoxOptions.YesNo, ConfirmTypes.Delete, confirmCallBacks);
        }
    }

    /**
     * 修改方案
     *
     * @param plugin plugin
     */
    public void doModify(AbstractListPlugin plugin) {
        int rowCount = dataModel.getEntryRowCount(KEY_ENTRY_ENTITY);
        EntryGrid grid = (EntryGrid) formView.getControl(KEY_ENTRY_ENTITY);
        // 选中的行
        int[] selRows = grid.getSelectRows();
        // An empty grid, a null selection or no selected row shows a tip and opens nothing.
        if (rowCount == 0 || selRows == null || selRows.length < 1) {
            formView.showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                    "OpConfirmListPlugin_1", BOS_PORTAL_PLUGIN));
            return;
        }
        // The focused row supplies form number, id and the other values passed to the editor.
        int rowIndex = dataModel.getEntryCurrentRowIndex(KEY_ENTRY_ENTITY);
        String formNumber = (String) dataModel.getValue(KEY_FORMNUMBER, rowIndex);
        // 单据主键id
        long fid = (long) dataModel.getValue(KEY_FID, rowIndex);

        // 先从选中行中收集数据，再把数据传给修改界面
        List<Map<String, Object>> operations = getOperations(rowIndex);
        // 显示动态表单
        FormShowParameter showParameter = new FormShowParameter();
        // Opens the scheme editor modal with opentype modify; opSchemeInitValue reads these
        // parameters back.
        showParameter.setFormId("bos_secondopconfirm");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 增加自定义参数
        showParameter.setCustomParam("opentype", "modify");
        // A one-element list holding the row's raw codes, matching the shape returnDataAndClose
        // produces.
        showParameter.setCustomParam(VALUE, operations);
        showParameter.setCustomParam(FORM_NUMBER, formNumber);
        showParameter.setCustomParam(VERIFY_MODE, dataModel.getValue("verifymode", rowIndex));
        showParameter.setCustomParam(KEY_FID, fid);
        showParameter.setCustomParam(AUTH_ONCE, dataModel.getValue(AUTH_ONCE, rowIndex));
        showParameter.setCustomParam("treeNodeId", pageCache.get(CURR_NODE));
        showParameter.setCustomParam("enable", dataModel.getValue("enable", rowIndex));
        // 设定回传事件
        CloseCallBack closeCallBack = new CloseCallBack(plugin, KEY_MODIFY);
        showParameter.setCloseCallBack(closeCallBack);
        formView.showForm(showParameter);
    }

    /**
     * 获取操作
     *
     * @param selectRow 行
     * @return List
     */
    private List<Map<String, Object>> getOperations(int selectRow) {
        // Builds that one-map list from the verifyopcode cell of the given row.
        List<Map<String, Object>> ops = new ArrayList<>(6);
        String verifyOperateStr = (String) dataModel.getValue("verifyopcode", selectRow);
        Map<String, Object> opsMap = new HashMap<>();
        opsMap.put(VERIFY_OPERATE, verifyOperateStr);
        ops.add(opsMap);
        return ops;
    }

    /**
     * 新增方案，使用视图模型，并传递结果数据
     *
     * @param plugin plugin
     */
    private void doNew(AbstractListPlugin plugin) {
        // 显示动态表单
        FormShowParameter showParameter = new FormShowParameter();
        // Opens the scheme editor with only the current node and opentype new; its close returns
        // to confirmListClosed.
        showParameter.setFormId("bos_secondopconfirm");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("treeNodeId", pageCache.get(CURR_NODE));
        showParameter.setCustomParam("opentype", KEY_NEW);
        // 设定回传事件
        CloseCallBack closeCallBack = new CloseCallBack(plugin, KEY_NEW);
        showParameter.setCloseCallBack(closeCallBack);
        formView.showForm(showParameter);
    }

    /**
     * 增、改方案界面关闭事件
     *
     * @param closedCallBackEvent callBackEvent
     */
    public void confirmListClosed(ClosedCallBackEvent closedCallBackEvent, String actionId) {
        // Only new and modify callbacks save; other action ids are ignored here.
        if (actionId.equalsIgnoreCase(NEW)) {
            afterShowNewForm(closedCallBackEvent, KEY_NEW);
        } else if (actionId.equalsIgnoreCase(KEY_MODIFY)) {
            afterShowNewForm(closedCallBackEvent, KEY_MODIFY);
        }
    }

    /**
     * 新增界面关闭事件
     *
     * @param closedCallBackEvent 回调事件
     */
    @SuppressWarnings("unchecked")
    private void afterShowNewForm(ClosedCallBackEvent closedCallBackEvent, String actionId) {
        // A null return means the editor closed without confirming, so nothing is saved.
        Map<String, Object> params = (Map<String, Object>) closedCallBackEvent.getReturnData();
        if (params == null) {
            return;
        }
        DynamicObject formObject = (DynamicObject) params.get(FORM_OBJECT);
        if (StringUtils.isBlank(formObject)) {
            formView.showTipNotification(ResManager.loadKDString("请选择业务对象。", "OpSchemePlugin_1", BOS_PORTAL_PLUGIN));
            return;
        }
        String formNumber = formObject.getString("number");
        String formName = formObject.getLocaleString("name").toString();
        // A missing fid gives 0, which leaves the id unset and lets saveScheme take its insert
        // path.
        long fid = params.get(KEY_FID) == null ? 0L : Long.parseLong(params.get(KEY_FID).toString());
        List<Map<String, Object>> opParam = (List<Map<String, Object>>) params.get(VALUE);
        // 当前选中的树节点
        String bizAppId = pageCache.get(CURR_NODE);
        String verifyOperate = "";
        // Only the first operation map's codes are stored in the scheme.
        if (!kd.bos.dataentity.utils.ObjectUtils.isEmpty(opParam)) {
            Map<String, Object> op = opParam.get(0);
            verifyOperate = (String) op.get(VERIFY_OPERATE);
        }

        OperateConfirmScheme scheme = new OperateConfirmScheme();
        if (fid != 0) {
            // 修改数据
            scheme.setId(fid);
        }
        // 是否启用
        scheme.setEnable(getEnableFromBoolean(params.get(STATUS)));
        // The verify mode value must be a numeric string.
        scheme.setVerifyMode(Integer.parseInt((String) params.get(VERIFY_MODE)));
        scheme.setFormName(formName);
        scheme.setFormNumber(formNumber);
        scheme.setVerifyOperate(verifyOperate);
        // 获取appId
        String formId = MetadataDao.getIdByNumber(formNumber, MetaCategory.Entity);
        String formAppId = MetadataDao.getAppIdByFormId(formId);
        scheme.setBizAppId(formAppId);
        scheme.setFormBizAppId(formAppId);
        // The returned authonce must be a non-null Boolean.
        scheme.setAuthOnce(getInt((Boolean) params.get(AUTH_ONCE)));
        // 保存方案
        toDoSave(scheme, bizAppId, actionId);
    }

    private void toDoSave(OperateConfirmScheme scheme, String bizAppId, String actionId) {
        // 保存方案
        OperateConfirmScheme[] schemes = {scheme};
        // After a successful save the grid reloads for the node that was current when the editor
        // closed.
        if (saveScheme(schemes)) {
            confirmService.clearType();
            // 更新缓存，并更新列表界面
            confirmListRefreshPage(bizAppId);
            formView.showSuccessNotification(ResManager.loadKDString("保存成功。", "OpConfirmListPlugin_8", BOS_PORTAL_PLUGIN));
        }
    }

    private int getEnableFromBoolean(Object o) {
        // Only Boolean true gives 1; false, null and any other type give 0.
        if (o instanceof Boolean) {
            if ((Boolean) o) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 删除选中的方案
     */
    public void doDelete() {
        // No selection check runs here; doBeforeDelete asks for confirmation before this is
        // called.
        EntryGrid grid = (EntryGrid) formView.getControl(KEY_ENTRY_ENTITY);
        int[] selRows = grid.getSelectRows();
        List<Long> schemeIds = new ArrayList<>(10);
        for (int idx : selRows) {
            long fid = (long) dataModel.getValue(KEY_FID, idx);
            schemeIds.add(fid);
        }
        // Database rows go first, then grid rows, then matching ids are pruned from the cached
        // list, which is stored back.
        delete(schemeIds);
        dataModel.deleteEntryRows(KEY_ENTRY_ENTITY, selRows);
        grid.clearEntryState();
        // 删除缓存中的数据
        List<OperateConfirmScheme> allSchemes = getSchemeCache();
        Iterator<OperateConfirmScheme> iterator = allSchemes.iterator();
        while (iterator.hasNext()) {
            OperateConfirmScheme opConfirmScheme = iterator.next();
            if (schemeIds.contains(opConfirmScheme.getId())) {
                iterator.remove();
            }
        }
        putSchemeCache(allSchemes);
        formView.showSuccessNotification(ResManager.loadKDString("删除成功。", "OpConfirmListPlugin_4", BOS_PORTAL_PLUGIN));
    }

    private void delete(List<Long> schemeIds) {
        // Removes the scheme rows, then every controlled-organisation row whose scheme id is in
        // the list, then clears the cached entities of the scheme type.
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(OPERATE_SCHEME);
        DeleteServiceHelper.delete(type, schemeIds.toArray());
        // 删除受控组织
        DeleteServiceHelper.delete(SIGNENTITY_ORG, new QFilter[] {new QFilter("schemeid", "in", schemeIds)});
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
        cacheManager.removeByDt();
    }

    /**
     * 搜索认证方案列表搜索事件
     *
     * @param e   事件对象
     * @param key 界面搜索key
     * @return List
     * @see AbstractFormPlugin
     */
    public List<String> getSearchList(SearchEnterEvent e, String key) {
        // A blank text returns null, and a search control other than the scheme search returns an
        // empty list.
        if (StringUtils.equals(KEY_SEARCH_SCHEME, key)) {
            String searchText = ((SearchEnterEvent) e).getText();
            return StringUtils.isNotBlank(searchText) ? doSearchList(searchText) : null;
        }
        return Collections.emptyList();
    }

    /**
     * 搜索列表
     *
     * @param searchText 搜索框值
     * @return List
     */
    private List<String> doSearchList(String searchText) {
        // Names are matched by prefix first, and numbers only when the name does not match. The
        // set drops duplicates and the loop stops at 10 entries, whose order is that of the
        // HashSet.
        Set<String> searchList = new HashSet<>();
        if (StringUtils.isBlank(searchText)) {
            return new ArrayList<>();
        }
        List<OperateConfirmScheme> allSchemes = getSchemeCache();
        for (OperateConfirmScheme scheme : allSchemes) {
            // 搜索单据名称
            if (StringUtils.isNotBlank(scheme.getFormName()) && scheme.getFormName().indexOf(searchText) == 0) {
                searchList.add(scheme.getFormName());
            // 搜索单据标识
            } else if (StringUtils.isNotBlank(scheme.getFormNumber()) && scheme.getFormNumber().indexOf(searchText) == 0) {
                searchList.add(scheme.getFormNumber());
            }
            // 显示10条数据后不再搜索
            if (searchList.size() >= 10) {
                break;
            }
        }
        return new ArrayList<String>(searchList);
    }

    /**
     * 认证方案列表界面的搜索事件
     *
     * @param e      事件
     * @param search 搜索控件
     * @see SearchEnterEvent
     */
    public void confirmListSearch(SearchEnterEvent e, Search search) {
        // The scheme search filters the grid, the tree search locates nodes; other search controls
        // do nothing.
        if (StringUtils.equals(KEY_SEARCH_SCHEME, search.getKey())) {
            String searchText = e.getText();
            doSearchByBill(searchText);
        } else if (StringUtils.equals(KEY_SEARCH_TREE_NODE, search.getKey())) {
            String searchText = e.getText();
            searchNodeByText(searchText);
        }
    }

    /**
     * 树节点搜索
     *
     * @param searchText 搜索框内容
     */
    private void searchNodeByText(String searchText) {
        // Empty text does nothing; otherwise the cached tree is deserialized and searched in the
        // tree view control.
        if (StringUtils.isNotEmpty(searchText)) {
            String nodes = (String) pageCache.getBigObject(CACHE_ID_TREE_NODES);
            BizAppTreeBuilder bizAppTreeBuilder = SerializationUtils.fromJsonString(nodes, BizAppTreeBuilder.class);
            TreeNode root = bizAppTreeBuilder.getRootNode();
            LeftTreeSearchUtil.searchNodeByTextInTree(KEY_TREE_VIEW, root, searchText, formView);
        }
    }

    /**
     * 按关键字搜索单据
     *
     * @param searchText 搜索语
     */
    private void doSearchByBill(String searchText) {
        // 所有数据
        List<OperateConfirmScheme> allSchemes = getSchemeCache();
        // 要展现的数据
        List<OperateConfirmScheme> mySchemes = new ArrayList<>(10);
        // Unlike the suggestion list, this matches anywhere in the name or number, and blank text
        // shows every cached scheme.
        if (StringUtils.isBlank(searchText)) {
            mySchemes.addAll(allSchemes);
        } else {
            // 符合要求的数据
            for (OperateConfirmScheme scheme : allSchemes) {
                boolean flag = (StringUtils.isNotBlank(scheme.getFormName()) && scheme.getFormName().contains(searchText)) ||
                        (StringUtils.isNotBlank(scheme.getFormNumber()) && scheme.getFormNumber().contains(searchText));
                if (flag) {
                    mySchemes.add(scheme);
                }
            }
        }
        refreshEntryGrid(mySchemes);
    }

    /**
     * 检查树节点是否定位到最后一个节点
     *
     * @param i     循环下标
     * @param number 搜索定位序号
     * @param treeNodes  所有待搜索节点
     */
    private void checkLastNode(int i, Integer number, List<TreeNode> treeNodes) {
        // When the index reaches the last node, the stored position becomes the node count and the
        // cached search text and nodes are cleared, so the next search starts fresh.
        if (i == (treeNodes.size() - 1)) {
            // 已定位到最后一个节点，清除搜索缓存
            number = treeNodes.size();
            pageCache.put("op_confirm_list_search_num", number + "");
            pageCache.remove("op_confirm_list_search_text");
            pageCache.removeBigObject("op_confirm_list_search_treeNodes");
            this.formView.showTipNotification(BaseMessage.getMessage("M00029"));
        }
    }

    /**
     * 获取搜索结果集合
     *
     * @param allChildren 所有节点
     * @param searchText  搜索内容
     * @return List
     */
    private List<TreeNode> getSearchNodes(List<TreeNode> allChildren, String searchText) {
        // Repeating the last search text reuses the cached result list; new text filters by
        // substring and resets the position to 0.
        String confirmListSearchText = pageCache.get("op_confirm_list_search_text");
        if (StringUtils.isNotEmpty(confirmListSearchText) && searchText.equals(confirmListSearchText)) {
            String searchTreeNodesStr = (String) pageCache.getBigObject("op_confirm_list_search_treeNodes");
            return SerializationUtils.fromJsonStringToList(searchTreeNodesStr, TreeNode.class);
        }

        List<TreeNode> collect = allChildren.stream().filter(v ->
                v.getText().contains(searchText)
        ).collect(Collectors.toList());
        pageCache.put("op_confirm_list_search_num", "0");
        pageCache.put("op_confirm_list_search_text", searchText);
        pageCache.putBigObject("op_confirm_list_search_treeNodes", SerializationUtils.toJsonString(collect));
        return collect;
    }

    /**
     * 获取所有子节点
     *
     * @param children     树节点集合
     * @param allChildren 所有子节点
     */
    private void getAllChildren(List<TreeNode> children, List<TreeNode> allChildren) {
        // Each level's list is added whole before recursing into each child, so for root children
        // [A, B] with A holding [A1] the result is [A, B, A1].
        if (children != null && children.size() > 0) {
            allChildren.addAll(children);
            for (TreeNode child : children) {
                getAllChildren(child.getChildren(), allChildren);
            }
        }
    }

    /*************************          基础方法          ***************************/

    /**
     * 构建导航树
     */
    public TreeNode buildTreeNodes() {
        // The builder runs in runtime mode; the root gets id "0", the id searchByNodeId treats as
        // show-all.
        BizAppTreeBuilder bizAppTreeBuilder = new BizAppTreeBuilder();
        bizAppTreeBuilder.setRuntime(true);
        TreeNode root = bizAppTreeBuilder.buildTree();
        // 配置根节点
        root.setId("0");
        root.setText(ResManager.loadKDString("全部",
                "OpConfirmListPlugin_2", BOS_PORTAL_PLUGIN));
        root.setParentid("");
        root.setIsOpened(true);
        // The whole builder, including its app extension map, is cached so searchByNodeId and
        // searchNodeByText can rebuild it.
        String json = SerializationUtils.toJsonString(bizAppTreeBuilder);
        pageCache.putBigObject(CACHE_ID_TREE_NODES, json);
        return root;
    }

    /**********加载用户 *****************/

    /**
     * 二次认证，输入密码，加载当前用户
     *
     * @param e e
     */
    public void userPdSetUser(EventObject e) {
        // 设置用户为当前用户
        Map<String, Object> userMap = UserServiceHelper.getUserInfoByID(RequestContext.get().getCurrUserId());
        // The display user is the name, then the email, then the phone, whichever is first
        // non-empty; the phone is set even when empty.
        String name = (String) userMap.get("name");
        if (StringUtils.isNotEmpty(name)) {
            dataModel.setValue("user", name);
        } else {
            String emailStr = (String) userMap.get(EMAIL);
            if (StringUtils.isNotEmpty(emailStr)) {
                dataModel.setValue("user", emailStr);
            } else {
                String phoneStr = (String) userMap.get(PHONE);
                dataModel.setValue("user", phoneStr);
            }
        }
    }


    /**
     * @param text 文本
     */
    public void setConfirmText(String text) {
        // The form must have a label with key confirmtext.
        Label confirmText = (Label) formView.getControl("confirmtext");
        confirmText.setText(text);
    }


    /**
     * @apiNote 展示用户绑定信息
     */
    public void showUserBindInfo() {
        Map<String, Object> customParams = formView.getFormShowParameter().getCustomParams();
        Object confirmText = customParams.get(USER_BIND_CONFIRM_TEXT);
        Object path = customParams.get(USER_BIND_PATH_TEXT);
        // Both texts must be present; if either is missing, neither label changes.
        if (confirmText != null && path != null) {
            Label confirmTextLabel = (Label) formView.getControl("confirmtext");
            Label pathLabel = (Label) formView.getControl("labelpath");
            confirmTextLabel.setText(confirmText.toString());
            pathLabel.setText(path.toString());
        }
    }

    /**
     * 数据已修改时，关闭前确认
     *
     * @param e               事件对象
     * @param plugin 插件
     */
    public void showClosedForm(BeforeClosedEvent e, AbstractFormPlugin plugin) {
        String close = pageCache.get("close");
        // Closing is cancelled only when data changed and the close flag is not "1"; the prompt
        // answers through the continue_close callback.
        if (dataModel.getDataChanged() && !"1".equals(close)) {
            e.setCancel(true);
            formView.showConfirm(ResManager.loadKDString("数据已经改变，是否继续退出？",
                    "ShortcutsFromPlugin_2", BOS_PORTAL_PLUGIN), MessageBoxOptions.YesNo,
                    new ConfirmCallBackListener("continue_close", plugin));
        }
    }

    /**
     * @return Boolean
     * @implSpec 权限检查
     */
    public Boolean checkPerm() {
        // The form's app id is resolved from metadata, and the modify permission item is checked
        // for the current user in that app and form; a denial also shows a message.
        String formNumber = formView.getEntityId();
        String formId = MetadataDao.getIdByNumber(formNumber, MetaCategory.Entity);
        String formAppId = MetadataDao.getAppIdByFormId(formId);
        Boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), formAppId, formNumber, PERM_MODIFY);
        if (!hasPerm) {
            String msg = getShowCheckMsg(formNumber);
            formView.showErrorNotification(msg);
        }
        return hasPerm;
    }

    /**
     * @param formId 表单标识
     * @return String
     */
    private String getShowCheckMsg(String formId) {
        String msg = ResManager.loadKDString("无\"%s\"的\"修改\"权限，请联系管理员。", "OpSchemePlugin_3", BOS_PORTAL_PLUGIN);
        try {
            // The caption fills the message; if reading it throws, the form id is used instead.
            FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
            LocaleString caption = formConfig.getCaption();
            msg = String.format(msg, caption.getLocaleValue());
        } catch (Exception e) {
            LOG.error(e);
            msg = String.format(msg, formId);
        }
        return msg;
    }

    /**
     * 监听组织的数据变化
     *
     * @param e PropertyChangedArgs
     */
    public void refreshOrgEntity(PropertyChangedArgs e) {
        // 当前已有的数据
        DynamicObjectCollection curOrgList = dataModel.getEntryEntity(ENTITY_ORG);
        // Each existing row's include-sub-organisation flag is saved by organisation id before the
        // rows are cleared.
        Map<Long, Object> subOrgMap = new HashMap<>();
        for (DynamicObject curOrgObj : curOrgList) {
            subOrgMap.put(curOrgObj.getDynamicObject(ORG_ID).getLong("id"), curOrgObj.get(IS_INCLUDE_SUB_ORG));
        }

        this.clearAllEntryRow();

        // The first change's new value is the multi-select collection, where each item wraps the
        // organisation under fbasedataId.
        DynamicObjectCollection orgCol = (DynamicObjectCollection) e.getChangeSet()[0].getNewValue();
        int m = orgCol.size();
        for (int i = 0; i < m; i++) {
            DynamicObject orgObj = (DynamicObject) orgCol.get(i);
            DynamicObject org = orgObj.getDynamicObject("fbasedataId");
            if (org != null) {
                // A row is created for each non-null organisation and filled at index i.
                dataModel.createNewEntryRow(ENTITY_ORG);
                dataModel.setValue(ORG_ID, org, i);
                // Organisations already listed get their old flag back; newly added ones keep the
                // row default.
                Object isIncludeSubOrg = subOrgMap.get(org.getLong("id"));
                if (isIncludeSubOrg != null) {
                    dataModel.setValue(IS_INCLUDE_SUB_ORG, isIncludeSubOrg, i);
                }
            }
        }
    }

    /**
     * 清空受控组织分录
     */
    public void clearAllEntryRow() {
        int rowCount = dataModel.getEntryRowCount(ENTITY_ORG);
        // Rows are deleted from the last index down so earlier indices stay valid; with three rows
        // it removes 2, 1, then 0.
        for (int i = rowCount - 1; i >= 0; i--) {
            dataModel.deleteEntryRow(ENTITY_ORG, i);
        }
    }
}
