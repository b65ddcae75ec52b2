/*
 * Grants permission items on a set of portal and system forms to the admin role entries, after the
 * upgrade SQL runs. afterExecuteSqlWithResult builds two lists of Object[] rows and passes them,
 * in order, to two PermissionServiceHelper calls. buildData's five-entry rows go to
 * appendPermItemAuthUpgrade, then noPermItemForm's four-entry rows, which carry app ids, go to
 * appendPermItemAuthByAppUpgrade. Every row in both lists refers to the same adminEntryIds array.
 * Success needs both helper results to be ok, and an exception is rethrown rather than only
 * reported in the result.
 */
package kd.bos.upgradeservice;

import java.util.Arrays;
import java.util.List;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.constant.PermApiConst;
import kd.bos.permission.model.PermResult;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 老的功能点授权升级
 *
 */
public class PortalPermItemUpgradeService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(PortalPermItemUpgradeService.class);

    /**
     * A one-element array shared by reference by every row of both lists. It is static but not
     * final, so reassigning it before the lists are built changes the role entries that all rows
     * carry.
     */
    private static Long[] adminEntryIds = {PermApiConst.THREE_STRATEGY_1_ADMIN_ENTRYID};

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try {
            // Each helper call gets its own StringBuilder to collect process details; the texts
            // are read only when a result is not ok.
            StringBuilder pProcessInfo = new StringBuilder();
            // buildData runs inside the try, so any exception it raises is handled like a helper
            // failure and rethrown.
            PermResult permResult = PermissionServiceHelper.appendPermItemAuthUpgrade(buildData(), pProcessInfo);
            StringBuilder noPermProcessInfo = new StringBuilder();
            // This second call runs even when the first returned not ok, because both results are
            // checked together only afterwards.
            PermResult upgradeByAppPermResult = PermissionServiceHelper.appendPermItemAuthByAppUpgrade(noPermItemForm(), noPermProcessInfo);
            if (permResult.isOk() && upgradeByAppPermResult.isOk()) {
                result.setSuccess(true);
            } else {
                result.setSuccess(false);
                // Both process texts go into the error info whichever call failed, labelled by the
                // helper that produced them.
                result.setErrorInfo(String.format("appendPermItemAuthUpgrade info:%s, appendPermItemAuthByAppUpgrade info:%s", pProcessInfo.toString(), noPermProcessInfo.toString()));
            }
        } catch (Exception e) {
            // These fields are filled, but the KDException thrown below means this result is never
            // returned; callers get the exception instead.
            result.setErrorInfo(e.getMessage());
            result.setLog(e.getMessage());
            result.setSuccess(false);
            logger.error("PortalPermItemUpgradeService error", e);
            // The caught exception is kept as the cause, under error code "fail".
            throw new KDException(e, new ErrorCode("fail", "PortalPermItemUpgradeService error"));
        }
        // Reached only on the path that does not throw, whether or not both results were ok.
        logger.info("PortalPermItemUpgradeService end");
        return result;
    }

    /**
     * 按应用追加的功能点分配(数组第一个元素表述appid集合，第二个元素表示单据标识，第三个元素表示功能点id，第四个为角色id)
     */
    private List<Object[]> noPermItemForm() {
        //用户登录参数保存：系统默认应用
        String sysLoginConfigForm = "sys_login_config";
        // Every form in this list is granted under this app id except bos_shortcuts, which uses
        // ctsAppId below. Each row wraps its app id in a new one-element String[], so rows do not
        // share their app arrays.
        String sysAppId = "18XSXYEL8//U";
        Object[] sysLoginConfigSavePermItem = {new String[]{sysAppId}, sysLoginConfigForm, "0=KX5+QVF5+R", adminEntryIds};
        // The same item id appears in six of the fifteen rows, once per form, so a row is
        // identified by its form and item id together.
        Object[] sysLoginConfigSearchPermItem = {new String[]{sysAppId}, sysLoginConfigForm, "47150e89000000ac", adminEntryIds};
        //用户分组方案：系统默认应用
        String schemeGroupForm = "portal_group_user_rel";
        Object[] schemeGroupAddItem = {new String[]{sysAppId}, schemeGroupForm, "0=KX5+RHU1BB", adminEntryIds};
        Object[] schemeGroupDeleteItem = {new String[]{sysAppId}, schemeGroupForm, "4715e1f1000000ac", adminEntryIds};
        Object[] schemeGroupSearchItem = {new String[]{sysAppId}, schemeGroupForm, "47150e89000000ac", adminEntryIds};

        //在线用户：系统默认应用
        String onlineForm = "bos_smc_onlineuser_new";
        // Uses the same item id as proverbsExportPermItem in buildData.
        Object[] onlineExportPermItem = {new String[]{sysAppId}, onlineForm, "4730fc9f000004ae", adminEntryIds};
        Object[] onlineLogoutPermItem = {new String[]{sysAppId}, onlineForm, "3=7DPH46=MDO", adminEntryIds};
        Object[] onlineSearchPermItem = {new String[]{sysAppId}, onlineForm, "47150e89000000ac", adminEntryIds};

        //个人桌面
        String shortcutsForm = "bos_shortcuts";
        String ctsAppId = "18XR3MJ0W0ET";
        // bos_shortcuts is the only form granted under ctsAppId, and with five items it has more
        // rows than any other form in this list.
        Object[] shortcutsResetPermItem = {new String[]{ctsAppId}, shortcutsForm, "3GRUDK+N10A2", adminEntryIds};
        Object[] shortcutsSavePermItem = {new String[]{ctsAppId}, shortcutsForm, "0=KX5+QVF5+R", adminEntryIds};
        Object[] shortcutsDeletePermItem = {new String[]{ctsAppId}, shortcutsForm, "4715e1f1000000ac", adminEntryIds};
        Object[] shortcutsSearchPermItem = {new String[]{ctsAppId}, shortcutsForm, "47150e89000000ac", adminEntryIds};
        Object[] shortcutsAddPermItem = {new String[]{ctsAppId}, shortcutsForm, "47156aff000000ac", adminEntryIds};

        //隐私声明：系统默认应用
        String userprivacyForm = "userprivacystmt";
        // The privacy statement and login log forms each get just one item, the shared view id.
        Object[] userprivacySearchPermItem = {new String[]{sysAppId}, userprivacyForm, "47150e89000000ac", adminEntryIds};

        //登录日志：系统默认应用
        String loginLogForm = "bos_login_log_new";
        Object[] loginLogSearchPermItem = {new String[]{sysAppId}, loginLogForm, "47150e89000000ac", adminEntryIds};
        // Arrays.asList gives a fixed-size list over this array, fifteen rows in the order shown.
        // A new grant needs a declared row and an entry here; a row that is declared but not
        // listed never reaches the helper.
        List<Object[]> data = Arrays.asList(new Object[][]{
                //用户登录参数保存
                sysLoginConfigSavePermItem,  //保存
                sysLoginConfigSearchPermItem,   //查看
                //用户分组方案
                schemeGroupAddItem, //新增
                schemeGroupDeleteItem,  //删除
                schemeGroupSearchItem, //查看
                //在线用户
                onlineExportPermItem, //导出
                onlineLogoutPermItem, //强制下线
                onlineSearchPermItem, //查看
                //个人桌面
                shortcutsResetPermItem, //重置
                shortcutsSavePermItem, //保存
                shortcutsDeletePermItem, //删除
                shortcutsSearchPermItem, //查看
                shortcutsAddPermItem, //新增
                //隐私声明
                userprivacySearchPermItem, //查看
                //登录日志
                loginLogSearchPermItem //查看
        });
        return data;
    }

    /**
     * Rows for appendPermItemAuthUpgrade have five entries: a form id, viewPermItem, a form id, a
     * permission item id and the admin role entries. Entries 0 and 2 hold the same form in every
     * row except the two operation-log rows.
     */
    private List<Object[]> buildData() {
        // This is the second entry of all 45 rows, and in logSearchPermItem it is also the fourth.
        String viewPermItem = "47150e89000000ac";  //查看
        //合同功能
        String contractForm = "contractsubject";
        // The contract rows and the company-auth rows below use the same four item ids for
        // register, auth, upload and SMS, differing only in form; applyItem has no company-auth
        // counterpart.
        Object[] applyItem = {contractForm, viewPermItem, contractForm, "3GIA8GE7UIG+", adminEntryIds}; //申请
        Object[] registerItem = {contractForm, viewPermItem, contractForm, "3GLACZBQFKNP", adminEntryIds}; //数字证书申请
        Object[] authItem = {contractForm, viewPermItem, contractForm, "3GLAGM7QG9C0", adminEntryIds}; //授权
        Object[] uploadItem = {contractForm, viewPermItem, contractForm, "3GLAKU95D0LY", adminEntryIds}; //上传
        Object[] sendsmsItem = {contractForm, viewPermItem, contractForm, "3GLANI7747Q2", adminEntryIds}; //发送短信

        //企业认证功能
        String bizForm = "companyauth";
        Object[] bizRegisterItem = {bizForm, viewPermItem, bizForm, "3GLACZBQFKNP", adminEntryIds}; //数字证书申请
        Object[] bizAuthItem = {bizForm, viewPermItem, bizForm, "3GLAGM7QG9C0", adminEntryIds}; //授权
        Object[] bizUploadItem = {bizForm, viewPermItem, bizForm, "3GLAKU95D0LY", adminEntryIds}; //上传
        Object[] bizSendsmsItem = {bizForm, viewPermItem, bizForm, "3GLANI7747Q2", adminEntryIds}; //发送短信

        //方案导入导出
        String schemeForm = "portal_scheme";
        Object[] importItem = {schemeForm, viewPermItem, schemeForm, "3GLI6SM83QG6", adminEntryIds}; //导入
        Object[] exportItem = {schemeForm, viewPermItem, schemeForm, "3GLI5HNK2IVP", adminEntryIds}; //导出
        // This save id appears in fifteen of the 45 rows, so the form in each row decides where
        // the grant lands.
        Object[] saveItem = {schemeForm, viewPermItem, schemeForm, "0=KX5+QVF5+R", adminEntryIds}; //保存

        //自定义主题皮肤
        String themeForm = "bas_uitheme";
        // The theme form gets delete, new, save and modify items; its modify id is used by no
        // other row.
        Object[] themeDeleteItem = {themeForm, viewPermItem, themeForm, "4715e1f1000000ac", adminEntryIds}; //删除
        Object[] themeNewItem = {themeForm, viewPermItem, themeForm, "47156aff000000ac", adminEntryIds}; //新增
        Object[] themeSaveItem = {themeForm, viewPermItem, themeForm, "0=KX5+QVF5+R", adminEntryIds}; //保存
        Object[] themeModifyItem = {themeForm, viewPermItem, themeForm, "4715a0df000000ac", adminEntryIds}; //修改

        //隐私声明模板
        String privacytplForm = "privacystatementtpl";
        Object[] privacyTplSaveItem = {privacytplForm, viewPermItem, privacytplForm, "0=KX5+QVF5+R", adminEntryIds}; //保存

        //隐私声明
        String privacyForm = "privacystatement";
        Object[] privacySaveItem = {privacyForm, viewPermItem, privacyForm, "0=KX5+QVF5+R", adminEntryIds}; //保存

        //消息设置
        String msgnoticeForm = "msg_notice";
        Object[] msgnoticeCopyItem = {msgnoticeForm, viewPermItem, msgnoticeForm, "4730fc9f000020ae", adminEntryIds}; //复制
        Object[] msgnoticeSaveItem = {msgnoticeForm, viewPermItem, msgnoticeForm, "0=KX5+QVF5+R", adminEntryIds}; //保存
        Object[] msgnoticeDeleteItem = {msgnoticeForm, viewPermItem, msgnoticeForm, "4715e1f1000000ac", adminEntryIds}; //删除

        //微信公共号
        String wxgzhForm = "cts_wxgzh";
        Object[] wxgzhSaveItem = {wxgzhForm, viewPermItem, wxgzhForm, "0=KX5+QVF5+R", adminEntryIds}; //保存

        //弱密码安全设置
        String weakpswForm = "perm_weakpsw";
        Object[] weakpswSaveItem = {weakpswForm, viewPermItem, weakpswForm, "0=KX5+QVF5+R", adminEntryIds}; //保存

        //印章类型
        String sealtypeForm = "bos_ec_sealtype";
        Object[] sealtypeSaveItem = {sealtypeForm, viewPermItem, sealtypeForm, "0=KX5+QVF5+R", adminEntryIds}; //保存

        //微信企业号
        String wxqyhForm = "cts_wxqyh";
        Object[] wxqyhSaveItem = {wxqyhForm, viewPermItem, wxqyhForm, "0=KX5+QVF5+R", adminEntryIds}; //保存

        //密码策略
        String pswstrategyForm = "perm_pswstrategy";
        Object[] pswstrategySaveItem = {pswstrategyForm, viewPermItem, pswstrategyForm, "0=KX5+QVF5+R", adminEntryIds}; //保存
        Object[] pswstrategyDeleteItem = {pswstrategyForm, viewPermItem, pswstrategyForm, "4715e1f1000000ac", adminEntryIds}; //删除
        Object[] pswstrategyNewItem = {pswstrategyForm, viewPermItem, pswstrategyForm, "47156aff000000ac", adminEntryIds}; //新增
        // The assign item appears only on the password strategy form in this list.
        Object[] pswstrategyAssignItem = {pswstrategyForm, viewPermItem, pswstrategyForm, "3AWKZ4KKP9TQ", adminEntryIds}; //分配

        //飞书
        String flybookForm = "cts_fly_book";
        Object[] flybookSaveItem = {flybookForm, viewPermItem, flybookForm, "0=KX5+QVF5+R", adminEntryIds}; //保存
        Object[] flybookDeleteItem = {flybookForm, viewPermItem, flybookForm, "4715e1f1000000ac", adminEntryIds}; //删除
        Object[] flybookNewItem = {flybookForm, viewPermItem, flybookForm, "47156aff000000ac", adminEntryIds}; //新增

        //钉钉
        String dingdingForm = "cts_dingding";
        Object[] dingdingSaveItem = {dingdingForm, viewPermItem, dingdingForm, "0=KX5+QVF5+R", adminEntryIds}; //保存

        //华为
        String welinkForm = "cts_welink";
        Object[] welinkSaveItem = {welinkForm, viewPermItem, welinkForm, "0=KX5+QVF5+R", adminEntryIds}; //保存
        Object[] welinkDeleteItem = {welinkForm, viewPermItem, welinkForm, "4715e1f1000000ac", adminEntryIds}; //删除
        Object[] welinkNewItem = {welinkForm, viewPermItem, welinkForm, "47156aff000000ac", adminEntryIds}; //新增

        //动态格言设置
        String proverbsForm = "bos_proverbs";
        Object[] proverbsSavePermItem = {proverbsForm, viewPermItem, proverbsForm, "0=KX5+QVF5+R", adminEntryIds}; //保存
        Object[] proverbsExportPermItem = {proverbsForm, viewPermItem, proverbsForm, "4730fc9f000004ae", adminEntryIds}; //导出
        // The export and import ids differ by a single character, so the two rows are easy to swap
        // by mistake.
        Object[] proverbsImportPermItem = {proverbsForm, viewPermItem, proverbsForm, "4730fc9f000003ae", adminEntryIds}; //导入

        //操作日志
        String logForm = "bos_log_operation";
        String newLogForm = "bos_log_operation_web";
        // The two operation-log rows are the only ones whose first and third entries differ:
        // bos_log_operation first, bos_log_operation_web third.
        Object[] logSetPermItem = {logForm, viewPermItem, newLogForm, "38F+SLTJ/DCR", adminEntryIds}; //日志设置
        // viewPermItem fills both the second and the fourth entry of this row.
        Object[] logSearchPermItem = {logForm, viewPermItem, newLogForm, viewPermItem, adminEntryIds}; //查看

        //设备类型黑名单
        String appBlackForm = "alluserappblacklist";
        Object[] appBlackSavePermItem = {appBlackForm, viewPermItem, appBlackForm, "0=KX5+QVF5+R", adminEntryIds}; //保存
        Object[] appBlackDeletePermItem = {appBlackForm, viewPermItem, appBlackForm, "4715e1f1000000ac", adminEntryIds}; //删除
        // The enable and disable ids of the blacklist form are used by no other row.
        Object[] appBlackEnablePermItem = {appBlackForm, viewPermItem, appBlackForm, "4730fc5d000000ac", adminEntryIds}; //黑名单启用
        Object[] appBlackDisablePermItem = {appBlackForm, viewPermItem, appBlackForm, "47160c2b000000ac", adminEntryIds}; //黑名单禁用

        // Rows are listed in an order different from their declarations: the operation-log pair
        // follows the scheme rows. There are 45 rows in all, in a fixed-size list, and a row that
        // is declared but not listed here is never sent.
        List<Object[]> data = Arrays.asList(new Object[][]{
                //合同功能
                applyItem,  //申请
                registerItem,   //数字证书申请
                authItem, //授权
                uploadItem,  //上传
                sendsmsItem, //发送短信
                //企业认证功能
                bizRegisterItem, //数字证书申请
                bizAuthItem, //授权
                bizUploadItem, //上传
                bizSendsmsItem, //发送短信
                //方案导入导出
                importItem,  //导入
                exportItem,   //导出
                saveItem, //保存
                //操作日志
                logSetPermItem,//日志设置
                logSearchPermItem,//查看
                //自定义主题皮肤
                themeDeleteItem, //删除
                themeNewItem, //新增
                themeSaveItem, //保存
                themeModifyItem, //修改
                //隐私声明模板
                privacyTplSaveItem, //保存
                //隐私声明
                privacySaveItem,  //保存
                //消息设置
                msgnoticeCopyItem,  //复制
                msgnoticeSaveItem,  //保存
                msgnoticeDeleteItem, //删除
                //微信公共号
                wxgzhSaveItem, //保存
                //弱密码安全设置
                weakpswSaveItem, //保存
                //印章类型
                sealtypeSaveItem, //保存
                //微信企业号
                wxqyhSaveItem, //保存
                //密码策略
                pswstrategySaveItem, //保存
                pswstrategyDeleteItem, //删除
                pswstrategyNewItem, //新增
                pswstrategyAssignItem, //分配
                //飞书
                flybookSaveItem, //保存
                flybookDeleteItem, //删除
                flybookNewItem, //新增
                //钉钉
                dingdingSaveItem, //保存
                //华为
                welinkSaveItem, //保存
                welinkDeleteItem, //删除
                welinkNewItem, //新增
                //动态格言设置
                proverbsSavePermItem,  //保存
                proverbsExportPermItem,   //导出
                proverbsImportPermItem,  //导入
                //设备类型黑名单
                appBlackSavePermItem, //保存
                appBlackDeletePermItem, //删除
                appBlackEnablePermItem, //启用
                appBlackDisablePermItem //禁用

        });
        return data;
    }
}
