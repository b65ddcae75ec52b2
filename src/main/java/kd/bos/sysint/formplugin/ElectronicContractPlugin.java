package kd.bos.sysint.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.sysint.servicehelper.ElectronicContractHelper;

/**
 * 电子合同一体化
 *
 */
public class ElectronicContractPlugin extends AbstractListPlugin  {
    /**
     * Resource project name passed to every ResManager.loadKDString lookup in this plugin.
     */
    private static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";
    private static final String KDAPPID = "kdappid";
    private static final String PHONE = "phone";
    /**
     * Registration flag field, where "1" means registered; doRegister sets it, and
     * companyRegister, bizpartnerRegister and companyAuth check it.
     */
    private static final String ISAUTHED = "isauthed";
    private static final String AUTHURL = "authurl";
    private static final String USER_ID = "userId";
    //合同主体
    private static final String CONTRACTSUB = "contractsub";
    /**
     * Holds the userId returned by registration; doSendMessage treats a blank value as not
     * registered.
     */
    private static final String COMPANYID = "companyid";
    /**
     * Holds the uuid returned by the merchant application; later service calls pass it as "key".
     */
    private static final String UUID ="uuid";
    private static final String COMPANYSEAL = "companyseal";
    private static final String SIGNATUREID = "signatureid";
    private static Log logger = LogFactory.getLog(ElectronicContractPlugin.class);
    /**
     * Relative path appended to the client context path in doRegister to build verifyNotifyUrl.
     */
    private static final String VERIFY_NOTIFY_URI = "kapi/app/base/verifyNotify";

    /**
     * Shared tip shown when kdappid is blank, used by doRegister, showContractSubject,
     * showCompanyAuth and doSendMessage.
     */
    private String getDescription(){
        return ResManager.loadKDString("Kdappid不能为空，请先执行商户申请操作。","ElectronicContractPlugin_0",BOS_PORTAL_PLUGIN);
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String opKey = evt.getOperateKey();

        OperationResult opResult = evt.getOperationResult();
        // A failed operation result stops all follow-up work; a null result is treated as success,
        // so the handler still runs.
        if(opResult != null && !opResult.isSuccess()){
            return;
        }
        // Both seal keys go to sealManager and differ only in the subject type string; unknown
        // keys do nothing.
        switch (opKey){
            case "applykdappid":
                this.applyKdappid();
                break;
            case "companyregister":
                this.companyRegister();
                break;
            case "companyauth":
                this.companyAuth();
                break;
            case "uploadseal":
                this.sealManager("contractsubject");
                break;
            case "bizpartnerregister":
                this.bizpartnerRegister();
                break;
            case "bizuploadseal":
                this.sealManager("companyauth");
                break;
            case "sendsms":
                this.sendMessage();
                break;
            case "bizsendsms":
                this.bizSendMessage();
                break;
            default:
                break;
        }
    }

    /**
     * 申请商户
     */
    private void applyKdappid(){
        // Any exception, including the KDException that selectOneRow throws for a bad selection,
        // is logged and its message shown as a tip.
        try{
            DynamicObject data = this.selectOneRow();
            DynamicObject fiorg = data.getDynamicObject("fiorg");
            String name = fiorg.getString("ffirmname");
            if(StringUtils.isBlank(name)){
                this.getView().showTipNotification(ResManager.loadKDString("公司名称不能为空。","ElectronicContractPlugin_1",BOS_PORTAL_PLUGIN));
                return;
            }
            String kdAppid = data.getString(KDAPPID);
            // A non-empty kdappid means the application already succeeded, which stops the service
            // from being called a second time.
            if(StringUtils.isNotEmpty(kdAppid)){
                this.getView().showTipNotification(ResManager.loadKDString("商户申请已成功，请勿重复申请。","ElectronicContractPlugin_18",BOS_PORTAL_PLUGIN));
                return;
            }
            String response = ElectronicContractHelper.applyKdappid(name);
            JSONObject json = (JSONObject) JSON.parse(response);
            // Code "0" is success. For code "103" the server msg is replaced with a localized
            // name-taken text, so the tip reads as the failure template with that text in place of
            // %s. Any other code shows the server msg.
            String code = json.get("code").toString();
            if (!"0".equals(code)) {
                String msg = json.get("msg").toString();
                if ("103".equals(code)) {
                    msg = ResManager.loadKDString("名称已被占用。","ElectronicContractPlugin_2",BOS_PORTAL_PLUGIN);
                }
                this.getView().showTipNotification(String.format(ResManager.loadKDString("商户申请失败，%s。","ElectronicContractPlugin_3",BOS_PORTAL_PLUGIN),msg));
                return;
            }
            // On success, the data object carries kdAppId and uuid; both are stored on the row,
            // saved, and the list is refreshed so they appear.
            JSONObject contentJson = (JSONObject) json.get("data");
            String kdappid = contentJson.get("kdAppId").toString();
            String uuid = contentJson.get("uuid").toString();
            data.set(KDAPPID,kdappid);
            data.set(UUID,uuid);
            SaveServiceHelper.update(data);
            ((IListView) this.getView()).refresh();
            this.getView().showSuccessNotification(ResManager.loadKDString("商户申请成功。","ElectronicContractPlugin_4",BOS_PORTAL_PLUGIN));
        }catch (Exception e){
            logger.error("ElectronicContractPlugin--applyKdappid",e);
            this.getView().showTipNotification(e.getMessage());
        }
    }

    /**
     * 企业注册
     */
    private void companyRegister(){
        // Reads the merchant credentials (kdappid, uuid, appid) from the selected row itself;
        // doRegister does the checks for blanks.
        try {
            DynamicObject dyObj = this.selectOneRow();
            String isauthed = dyObj.getString(ISAUTHED);
            // An isauthed of "1" blocks a second registration.
            if ("1".equals(isauthed)) {
                this.getView().showTipNotification(ResManager.loadKDString("企业已注册成功，请勿重复操作。","ElectronicContractPlugin_5",BOS_PORTAL_PLUGIN));
                return;
            }
            String kdappid = dyObj.get(KDAPPID).toString();
            String key = dyObj.getString(UUID);
            String appid = dyObj.getString("appid");
            String phone = dyObj.getString(PHONE);

            DynamicObject fiorg = dyObj.getDynamicObject("fiorg");
            String name = fiorg.getString("ffirmname");
            String icCode = fiorg.getString("uniformsocialcreditcode");

            this.doRegister(dyObj,name,appid,icCode,kdappid,key,phone);
        }catch (Exception e){
            logger.error("ElectronicContractPlugin--companyRegister",e);
            this.getView().showTipNotification(e.getMessage());
        }
    }

    /**
     * Registers a business-partner row: kdappid, uuid and appid come from the referenced contract
     * subject, name and credit code come from the bizpartner reference, and phone comes from the
     * row.
     */
    private void bizpartnerRegister(){
        try{
            DynamicObject dyObj = this.selectOneRow();
            String isauthed = dyObj.getString(ISAUTHED);
            if ("1".equals(isauthed)) {
                this.getView().showTipNotification(ResManager.loadKDString("企业已注册成功，请勿重复操作。","ElectronicContractPlugin_5",BOS_PORTAL_PLUGIN));
                return;
            }
            String phone = dyObj.getString(PHONE);
            DynamicObject contractSubject = dyObj.getDynamicObject(CONTRACTSUB);
            String kdappid = contractSubject.getString("kdappid");
            String key = contractSubject.getString("uuid");
            String appid = contractSubject.getString("appid");
            DynamicObject bizPartner = dyObj.getDynamicObject("bizpartner");
            String name = bizPartner.getString("name");
            String icCode = bizPartner.getString("societycreditcode");

            this.doRegister(dyObj,name,appid,icCode,kdappid,key,phone);
        }catch (Exception e){
            logger.error("ElectronicContractPlugin--bizpartnerRegister",e);
            this.getView().showTipNotification(e.getMessage());
        }
    }

    /**
     * 执行注册
     * @param dyObj 选择的数据
     * @param name 企业/注册名
     * @param appid appid
     * @param icCode 统一社会信用代码
     * @param kdappid kdappid
     * @param key uuid
     * @param phone 注册手机号
     */
    private void doRegister(DynamicObject dyObj,String name,String appid,String icCode,String kdappid,String key,String phone){
        // Checks run in the order kdappid, name, credit code; the first blank one shows a tip and
        // returns before any remote call.
        if(StringUtils.isBlank(kdappid)){
            this.getView().showTipNotification(this.getDescription());
            return;
        }
        if(StringUtils.isBlank(name)){
            this.getView().showTipNotification(ResManager.loadKDString("公司名称不能为空。","ElectronicContractPlugin_1",BOS_PORTAL_PLUGIN));
            return;
        }
        if(StringUtils.isBlank(icCode)){
            this.getView().showTipNotification(ResManager.loadKDString("统一社会信用代码不能为空。","ElectronicContractPlugin_6",BOS_PORTAL_PLUGIN));
            return;
        }
        // The one credit code fills icCode, orgCode and taxCode; isKdApp, pageModify and
        // verifyedWay are sent as fixed strings.
        Map<String,String> data = new HashMap<>(16);
        data.put("name",name);
        data.put("isKdApp","true");
        data.put("appId",appid);
        data.put("icCode",icCode);
        data.put("orgCode",icCode);
        data.put("taxCode",icCode);
        data.put("pageModify","1");
        data.put("verifyedWay","0");
        data.put("mobile",phone);
        RequestContext context = RequestContext.get();
        String url = context.getClientFullContextPath();
        // Makes sure exactly one slash separates the context path from VERIFY_NOTIFY_URI; without
        // it, a path ending in "ierp" would join into "ierpkapi/...".
        if(!url.endsWith("/")){
            url = (url + "/");
        }
        // The current account id goes in as an accountId query parameter, and the URL keeps its
        // trailing "&".
        data.put("verifyNotifyUrl",(url+VERIFY_NOTIFY_URI+"?accountId="+context.getAccountId()+"&"));
        logger.info(String.format("ElectronicContractPlugin--kdappid:%s,--verifyNotifyUrl:%s",kdappid,data.get("verifyNotifyUrl")));
        //执行注册
        String response = ElectronicContractHelper.companyRegister(kdappid,key, data);
        JSONObject json = (JSONObject) JSON.parse(response);
        String code = json.get("code").toString();
        if (!"0".equals(code)) {
            String msg = json.get("msg").toString();
            // Code "101" replaces the server msg with an appid-check hint; any other non-zero code
            // shows the server msg in the failure template.
            if ("101".equals(code)) {
                msg = ResManager.loadKDString("请检查appid是否正确。","ElectronicContractPlugin_7",BOS_PORTAL_PLUGIN);
            }
            this.getView().showTipNotification(String.format(ResManager.loadKDString("企业注册失败，%s。","ElectronicContractPlugin_8",BOS_PORTAL_PLUGIN),msg));
            return;
        }

        // On success, userId is stored in companyid, url in authurl, and isauthed is set to 1.
        // companyAuth, the seal forms and the SMS handlers later read these fields.
        JSONObject contentJson = (JSONObject) json.get("data");
        String userId = contentJson.get(USER_ID).toString();
        String authurl = contentJson.get("url").toString();

        dyObj.set(AUTHURL,authurl);
        dyObj.set(COMPANYID,userId);
        dyObj.set(ISAUTHED,1);
        SaveServiceHelper.update(dyObj);
        ((IListView) this.getView()).refresh();
        this.getView().showSuccessNotification(ResManager.loadKDString("企业注册成功。","ElectronicContractPlugin_9",BOS_PORTAL_PLUGIN));
    }

    /**
     * 打开认证跳转页
     */
    private void companyAuth(){
        // Requires isauthed "1" and refuses when resultcode is already "1"; otherwise it opens the
        // stored authurl in the browser.
        try {
            DynamicObject dyObj = this.selectOneRow();
            String isauthed = dyObj.getString(ISAUTHED);
            if (!"1".equals(isauthed)) {
                this.getView().showTipNotification(ResManager.loadKDString("注册状态需为已注册才可执行企业认证操作。","ElectronicContractPlugin_10",BOS_PORTAL_PLUGIN));
                return;
            }
            String resultcode = dyObj.getString("resultcode");
            if ("1".equals(resultcode)) {
                this.getView().showTipNotification(ResManager.loadKDString("企业已认证成功，请勿重复操作。","ElectronicContractPlugin_11",BOS_PORTAL_PLUGIN));
                return;
            }
            String authUrl = dyObj.getString("authurl");
            this.getView().openUrl(authUrl);
        }catch (Exception e){
            logger.error("ElectronicContractPlugin--companyAuth",e);
            this.getView().showTipNotification(e.getMessage());
        }
    }

    /**
     * The subject type decides where the merchant credentials and company identity are read from;
     * any other value does nothing.
     */
    private void sealManager(String subjectType){
        switch (subjectType){
            case "contractsubject":
                this.showContractSubject();
                break;
            case "companyauth":
                this.showCompanyAuth();
                break;
        }
    }
    /**
     * Builds the seal-manager parameters from the row's own kdappid, uuid and companyid, and from
     * the fiorg name and credit code. The map is filled before the kdappid and resultcode checks,
     * and those checks then decide whether the form opens.
     */
    private void showContractSubject(){
        try{
            DynamicObject dyObj = this.selectOneRow();
            DynamicObject fiorg = dyObj.getDynamicObject("fiorg");
            String name = fiorg.getString("ffirmname");
            String icCode = fiorg.getString("uniformsocialcreditcode");

            String signprovider = dyObj.getString("signprovider");
            Long id = dyObj.getLong("id");

            Map<String, Object> customParams = new HashMap<String, Object>(16);
            customParams.put("name", name);
            customParams.put("icCode", icCode);
            customParams.put("signprovider", signprovider);
            customParams.put("subjectid", id);

            String kdappid = dyObj.get(KDAPPID).toString();
            String key = dyObj.getString(UUID);
            String userId = dyObj.getString(COMPANYID);
            customParams.put(KDAPPID,kdappid);
            customParams.put("key",key);
            customParams.put(USER_ID,userId);
            if (StringUtils.isBlank(kdappid)) {
                this.getView().showTipNotification(this.getDescription());
                return;
            }
            String resultcode = dyObj.getString("resultcode");
            if (!"1".equals(resultcode)) {
                this.getView().showTipNotification(ResManager.loadKDString("企业未认证，请先认证。","ElectronicContractPlugin_19",BOS_PORTAL_PLUGIN));
                return;
            }
            showSealMananger(customParams);
        }catch (Exception e){
            logger.error("ElectronicContractPlugin--bizUploadSeal",e);
            this.getView().showTipNotification(e.getMessage());
        }
    }
    /**
     * Builds the same parameter set as showContractSubject, but kdappid and uuid come from the
     * referenced contract subject, and name and credit code come from the bizpartner reference.
     */
    private void showCompanyAuth(){
        try{
            DynamicObject dyObj = this.selectOneRow();

            DynamicObject contractSubject = dyObj.getDynamicObject(CONTRACTSUB);
            String kdappid = contractSubject.getString("kdappid");
            String key = contractSubject.getString("uuid");

            DynamicObject bizPartner = dyObj.getDynamicObject("bizpartner");
            String name = bizPartner.getString("name");
            String icCode = bizPartner.getString("societycreditcode");

            String signprovider = dyObj.getString("signprovider");
            Long id = dyObj.getLong("id");

            Map<String, Object> customParams = new HashMap<String, Object>(16);
            customParams.put("name", name);
            customParams.put("icCode", icCode);
            customParams.put("signprovider", signprovider);
            customParams.put("subjectid", id);

            String userId = dyObj.getString(COMPANYID);
            customParams.put(KDAPPID,kdappid);
            customParams.put("key",key);
            customParams.put(USER_ID,userId);
            if (StringUtils.isBlank(kdappid)) {
                this.getView().showTipNotification(this.getDescription());
                return;
            }
            String resultcode = dyObj.getString("resultcode");
            if (!"1".equals(resultcode)) {
                this.getView().showTipNotification(ResManager.loadKDString("企业未认证，请先认证。","ElectronicContractPlugin_19",BOS_PORTAL_PLUGIN));
                return;
            }
            showSealMananger(customParams);
        }catch (Exception e){
            logger.error("ElectronicContractPlugin--bizUploadSeal",e);
            this.getView().showTipNotification(e.getMessage());
        }
    }
    /**
     * Reads entityName from the page cache, where selectOneRow placed it earlier in the same
     * handler, and passes it to the form. The caption is picked for "contractsubject" or
     * "companyauth"; any other entity keeps the form's default caption. The form opens as a new
     * main tab in "_submaintab_", with no close callback.
     */
    private void showSealMananger(Map<String, Object> customParams){
        String formId = "bos_sealmanager";
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(formId);
        String entityName = this.getPageCache().get("entityName");
        customParams.put("entityName",entityName);
        if("contractsubject".equals(entityName)){
            fsp.setCaption(ResManager.loadKDString("合同主体签章","ElectronicContractPlugin_20",BOS_PORTAL_PLUGIN));
        }else if("companyauth".equals(entityName)){
            fsp.setCaption(ResManager.loadKDString("签约主体签章","ElectronicContractPlugin_21",BOS_PORTAL_PLUGIN));
        }
        fsp.setCustomParams(customParams);
        fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        fsp.getOpenStyle().setTargetKey("_submaintab_");
        this.getView().showForm(fsp);
    }

    /**
     * 指定手机号短信
     */
    private void sendMessage(){
        // Gathers the SMS values from the selected row itself; doSendMessage does the checks.
        try{
            DynamicObject dyObj = this.selectOneRow();
            String userId = dyObj.getString(COMPANYID);
            String authurl = dyObj.getString(AUTHURL);
            String kdappid = dyObj.getString(KDAPPID);
            String key = dyObj.getString(UUID);
            String phone = dyObj.getString(PHONE);
            this.doSendMessage(kdappid,key,authurl,userId,phone);

        } catch(Exception e){
            logger.error("ElectronicContractPlugin--sendMessage",e);
            this.getView().showTipNotification(e.getMessage());
        }
    }
    /**
     * Checks userId first, so an unregistered row shows the register tip even when kdappid is also
     * blank. The values then go to a modal whose actionId "sendMessage" sends its result back
     * through closedCallBack.
     */
    private void doSendMessage(String kdappid,String key,String authurl,String userId,String phone){
        if(StringUtils.isBlank(userId)){
            this.getView().showTipNotification(ResManager.loadKDString("企业未注册，请先注册。","ElectronicContractPlugin_12",BOS_PORTAL_PLUGIN));
            return;
        }
        if(StringUtils.isBlank(kdappid)){
            this.getView().showTipNotification(this.getDescription());
            return;
        }
        Map<String, Object> map = new HashMap<>(10);
        map.put(USER_ID, userId);
        map.put("authurl", authurl);
        map.put(KDAPPID,kdappid);
        map.put("key",key);
        map.put(PHONE,phone);
        this.showForm("sendmessagepage", map,"sendMessage");
    }
    /**
     * Opens any form as a modal and registers this plugin as its close callback under actionId,
     * which closedCallBack uses to route the result.
     */
    private void showForm(String formId, Map<String, Object> customParams, String actionId) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(formId);
        fsp.setCustomParams(customParams);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCloseCallBack(new CloseCallBack(this, actionId));
        this.getView().showForm(fsp);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);

        // A null return map (form closed without data) is ignored in both branches.
        String actionId = evt.getActionId();
        if ("sendMessage".equals(actionId)) {
            Map<String, Object> result = (Map<String, Object>) evt.getReturnData();
            if (result != null) {
                Object code = result.get("code");
                String msg = result.get("message").toString();
                // The reply code is compared with an Integer 0 through equals, so only an Integer
                // zero shows success. A string "0" or a Long 0 falls into the tip branch, and both
                // branches show the returned message.
                if (code != null && code.equals(0)) {
                    this.getView().showSuccessNotification(msg);
                } else {
                    this.getView().showTipNotification(msg);
                }
            }
        }else if("uploadSeal".equals(actionId)) {
            // Reloads the record using the pkid and entityName left in the page cache by the
            // latest selectOneRow, sets signatureid and companyseal, and saves. The result
            // therefore lands on whichever row was selected last.
            Map<String, Object> result = (Map<String, Object>) evt.getReturnData();
            if(result != null) {
                String signatureId = result.get("signatureId").toString();
                String companyseal = result.get(COMPANYSEAL).toString();

                String pkid = this.getPageCache().get("pkid");
                String entityName = this.getPageCache().get("entityName");
                DynamicObject data = BusinessDataServiceHelper.loadSingle(Long.valueOf(pkid), entityName);
                data.set(SIGNATUREID,signatureId);
                data.set(COMPANYSEAL,companyseal);
                SaveServiceHelper.update(data);
                this.getView().showSuccessNotification(ResManager.loadKDString("上传签章成功。","ElectronicContractPlugin_13",BOS_PORTAL_PLUGIN));
            }
        }
    }

    /**
     * Like sendMessage, except kdappid and uuid come from the referenced contract subject, while
     * userId, phone and authurl stay on the row.
     */
    private void bizSendMessage(){
        try{
            DynamicObject dyObj = this.selectOneRow();
            String userId = dyObj.getString(COMPANYID);
            String phone = dyObj.getString(PHONE);
            String authurl = dyObj.getString(AUTHURL);

            DynamicObject contractSubject = dyObj.getDynamicObject(CONTRACTSUB);
            String kdappid = contractSubject.getString("kdappid");
            String key = contractSubject.getString("uuid");

            this.doSendMessage(kdappid,key,authurl,userId,phone);

        } catch(Exception e){
            logger.error("ElectronicContractPlugin--bizSendMessage",e);
            this.getView().showTipNotification(e.getMessage());
        }
    }

    /**
     * 操作列表的当前数据
     * @return DynamicObject
     */
    private DynamicObject selectOneRow(){
        // The list control key is "billlistap"; selection is read from it, not from the operation
        // arguments.
        BillList billList = this.getView().getControl("billlistap");
        ListSelectedRowCollection rows = billList.getSelectedRows();
        // Zero rows or more than one row throws a KDException with a matching message; callers
        // catch it and show it as a tip.
        if (rows.size() != 1) {
            String message;
            if (rows.size() > 1) {
                message = ResManager.loadKDString("只能选择一行数据。","ElectronicContractPlugin_14",BOS_PORTAL_PLUGIN);
            } else {
                message = ResManager.loadKDString("请选择要执行的数据。","ElectronicContractPlugin_15",BOS_PORTAL_PLUGIN);
            }
            throw new KDException(new ErrorCode("sys.base.selectOneRowError", message), new Object[0]);
        }
        ListSelectedRow row = rows.get(0);
        // The primary key is cast to long, and the record is then reloaded so the checks use
        // stored values rather than the list columns.
        long id = (long)row.getPrimaryKeyValue();
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String entity = listShowParameter.getBillFormId();
        // Resolves the entity type from the list's bill form id through form metadata, so one
        // plugin serves whichever entity the list shows.
        String entityName = FormMetadataCache.getFormConfig(entity).getEntityTypeId();
        DynamicObject data = BusinessDataServiceHelper.loadSingle(id, entityName);
        String status = data.getString("status");
        // Only status "C" passes; any other value throws before the caller does any work.
        if (!"C".equals(status)) {
            throw new KDException(new ErrorCode("sys.base.selectOneRowError", ResManager.loadKDString("数据状态需要为已审核。","ElectronicContractPlugin_16",BOS_PORTAL_PLUGIN)), new Object[0]);
        }
        //判断使用状态是否启用
        String enable = data.getString("enable");
        // Only the value "0" is rejected; blank or any other value is accepted.
        if("0".equals(enable)){
            throw new KDException(new ErrorCode("sys.base.selectOneRowError", ResManager.loadKDString("使用状态需要为启用。","ElectronicContractPlugin_17",BOS_PORTAL_PLUGIN)), new Object[0]);
        }

        // These cache entries are overwritten on every selection and later read by
        // showSealMananger and by the uploadSeal branch of closedCallBack.
        this.getPageCache().put("pkid",id+"");
        this.getPageCache().put("entityName",entityName);
        return data;
    }

}
