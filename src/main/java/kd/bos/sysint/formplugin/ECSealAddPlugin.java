/*
 * Drives the electronic seal edit form (bos_ec_seal), opened with custom parameters from the seal
 * list form. For a new seal it fills the subject from those parameters. Changes to the seal image
 * and to the default flag are recorded in the page cache. Before saving, it checks that the seal
 * is filled in and unique, asks for confirmation when the seal is made the default, and uploads a
 * changed image through ElectronicContractHelper to get a signature id. After a successful save it
 * clears the default flag on the subject's other seals and returns isdefault, signatureid and
 * companyseal to the opener.
 */
package kd.bos.sysint.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.sysint.servicehelper.ElectronicContractHelper;

public class ECSealAddPlugin extends AbstractFormPlugin {

    /**
     * Page-cache key set when companyseal changes; while it is present, the seal image is uploaded
     * before saving and it is removed only after a successful upload.
     */
    private static final String IS_SEAL_UPDATA = "isSealUpdata";


    /**
     * Callback id of the replace-default confirmation, matched again in confirmCallBack.
     */
    private static final String SEAL_SET_DEFAULT="seal_setDefault";

    /**
     * Page-cache key set when isdefault changes; beforeClick shows the replace-default prompt only
     * when this key is present.
     */
    private static final String ISDEFAULT_UPDATA = "isdefaultUpdata";


    private static final String SUBJECTID = "subjectid";

    private static final String SUBJECTTYPE = "subjecttype";

    private static final String COMPANYSEAL = "companyseal";

    private static final String ISDEFAULT = "isdefault";

    private static final String BOS_EC_SEAL = "bos_ec_seal";

    private static final String SIGNATUREID = "signatureid";


    private static Log logger = LogFactory.getLog(ECSealAddPlugin.class);


    /**
     * Only btn_ok gets a click listener, so beforeClick runs for that button alone.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btn_ok");

    }

    /**
     * Only a new seal (no sealPkid parameter) gets its subject id and type from the opener. The
     * dirty flag is then reset so that this prefill alone does not count as an unsaved change. Any
     * exception, such as a non-numeric sealPkid, is logged and the form opens as bound.
     */
    @Override
    public void afterBindData(EventObject e) {
        Map<String, Object> data = this.getView().getFormShowParameter().getCustomParams();
        if (CollectionUtils.isEmpty(data)) {
            return;
        }
        try {
            Long sealPkid = getSealPkid();
            // 新增签章
            if (sealPkid == null) {
                Object entityName = data.get("entityName");
                Object subjectid = data.get("subjectid");
                this.getModel().setValue(SUBJECTID, subjectid);
                if (entityName != null) {
                    this.getModel().setValue(SUBJECTTYPE, this.getSubjectType(entityName.toString()));
                }
                this.getModel().setDataChanged(false);
            }
        } catch (Exception ex) {
            logger.error(ex);
        }
    }

    /**
     * Maps the opener's entity name to a subject type code: "contractsubject" gives 1,
     * "companyauth" gives 2, and any other name gives null.
     */
    private Integer getSubjectType(String entityName) {
        if ("contractsubject".equals(entityName)) {
            return 1;
        } else if ("companyauth".equals(entityName)) {
            return 2;
        }
        return null;
    }

    /**
     * Returns the id of the seal being edited, taken from the "sealPkid" parameter; null means a
     * new seal. A non-numeric value throws NumberFormatException, which afterBindData catches.
     */
    private Long getSealPkid() {
        Map<String, Object> data = this.getView().getFormShowParameter().getCustomParams();
        if (CollectionUtils.isEmpty(data)) {
            return null;
        }
        Object objId = data.get("sealPkid");
        if (objId == null){
            return null;
        }
        return Long.valueOf(objId.toString());
    }

    /**
     * Only sets flags here; beforeClick and beforeDoOperation read them later, so a change made
     * without saving is still acted on at the next save.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if (COMPANYSEAL.equals(name)) {
            this.getPageCache().put("isSealUpdata", "true");
        }

        if (ISDEFAULT.equals(name)) {
            this.getPageCache().put(ISDEFAULT_UPDATA, "true");
        }
    }

    /**
     * For a Save operation the changed image is uploaded first, and a failed upload cancels the
     * save. The flag is removed only on success, so the upload is retried on the next save. If
     * beforeClick already uploaded, the flag is gone and the upload is not repeated.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        if (args.getSource() instanceof Save) {
            Object companyseal = this.getModel().getValue(COMPANYSEAL);
            String isSealUpdata = this.getPageCache().get(IS_SEAL_UPDATA);
            if (StringUtils.isNotEmpty(isSealUpdata)) {
                boolean reuslt = this.uploadSeal(companyseal.toString());
                if (!reuslt) {
                    args.setCancel(true);
                    return;
                }else {
                    this.getPageCache().remove(IS_SEAL_UPDATA);
                }
            }
        }
    }

    /**
     * Checks run in this order: seal present, no duplicate, default confirmation, upload. When the
     * prompt is shown the click is cancelled; confirmCallBack then runs save, and
     * beforeDoOperation does the upload that was skipped here.
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        Object companyseal = this.getModel().getValue(COMPANYSEAL);
        if (StringUtils.isBlank(companyseal)) {
            this.getView().showTipNotification(ResManager.loadKDString("签章不能为空。","ECSealAddPlugin_0", "bos-portal-plugin"));
            evt.setCancel(true);
            return;
        }

        if (checkUniqueIndex()) {
            this.getView().showTipNotification(ResManager.loadKDString("当前合同主体已存在同类型的签章，请修改签章类型后再保存。","ECSealAddPlugin_2", "bos-portal-plugin"));
            evt.setCancel(true);
            return;
        } else {
            String isdefaultUpdata = this.getPageCache().get(ISDEFAULT_UPDATA);
            Object isdefault = this.getModel().getValue(ISDEFAULT);
            // The prompt appears only if isdefault was changed on this form and is now true;
            // reopening a seal that is already the default and saving without touching the box
            // skips it.
            if (StringUtils.isNotEmpty(isdefaultUpdata) && isdefault != null && Boolean.parseBoolean(isdefault.toString())) {
                this.getView().showConfirm(ResManager.loadKDString("您已将当前签章设置为默认签章，如主体已存在默认签章将被替换为当前签章，确定是否替换？","ECSealAddPlugin_1", "bos-portal-plugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(SEAL_SET_DEFAULT, this));
                evt.setCancel(true);
                return;
            }
        }

        String isSealUpdata = this.getPageCache().get(IS_SEAL_UPDATA);
        if (StringUtils.isNotEmpty(isSealUpdata)) {
            boolean reuslt = this.uploadSeal(companyseal.toString());
            if (!reuslt) {
                evt.setCancel(true);
                return;
            }else{
                this.getPageCache().remove(IS_SEAL_UPDATA);
            }
        }
    }

    /**
     * Returns true when another bos_ec_seal record has the same subjecttype, subjectid and
     * sealtype. An empty seal type is compared as id 0L.
     */
    private boolean checkUniqueIndex() {
        Object subjecttype = this.getModel().getValue("subjecttype");
        Object subjectid = this.getModel().getValue("subjectid");
        QFilter filter = new QFilter("subjecttype", "=", subjecttype).and(new QFilter("subjectid", "=", subjectid));
        DynamicObject dyObj = (DynamicObject) this.getModel().getValue("sealtype");
        Object sealtype;
        if (dyObj != null) {
            sealtype = dyObj.getLong("id");
        } else {
            sealtype = 0L;
        }
        filter.and(new QFilter("sealtype", "=", sealtype));
        // A saved record has a non-zero id, so it is excluded here and an edited seal does not
        // clash with itself.
        Object id=this.getModel().getValue("id");
        if(id!=null&&!Long.valueOf(id.toString()).equals(0L)){
            filter.and(new QFilter("id","!=",id));
        }
        return QueryServiceHelper.exists(BOS_EC_SEAL, new QFilter[]{filter});
    }

    /**
     * A Yes result to the seal_setDefault prompt starts the save operation that beforeClick
     * cancelled.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();
        if (SEAL_SET_DEFAULT.equals(callBackId) && e.getResult().equals(MessageBoxResult.Yes)) {
            this.getView().invokeOperation("save");
        }
    }

    /**
     * After a successful save of a default seal, other seals of the same subject that are still
     * flagged default (any id other than this one) are loaded, unflagged and saved. The return map
     * is read by ECSealManagerPlugin.closedCallBack.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String key = args.getOperateKey();
        if ("save".equals(key) && args.getOperationResult().isSuccess()) {
            Object id = this.getModel().getValue("id");
            Object companyseal = this.getModel().getValue(COMPANYSEAL);
            Map<String, Object> retData = new HashMap<>();
            Object isdefault = this.getModel().getValue(ISDEFAULT);
            if (isdefault != null && Boolean.parseBoolean(isdefault.toString())) {
                Object subjectid = this.getModel().getValue(SUBJECTID);
                QFilter qfilter = new QFilter(SUBJECTID, "=", subjectid);
                QFilter idFilter = new QFilter("id", "!=", id);
                QFilter defaultFilter = new QFilter(ISDEFAULT, "=", true);
                DynamicObject[] datas = BusinessDataServiceHelper.load(BOS_EC_SEAL, "id, isdefault", new QFilter[]{qfilter, idFilter, defaultFilter});
                for (int i = 0; i < datas.length; i++) {
                    DynamicObject data = datas[i];
                    data.set("isdefault", Boolean.FALSE);
                }
                SaveServiceHelper.save(datas);
            }
            retData.put("isdefault", isdefault);
            Object signatureid = this.getModel().getValue("signatureid");
            retData.put("signatureid", signatureid);
            retData.put("companyseal", companyseal);
            this.getView().returnDataToParent(retData);
        }
    }

    /**
     * Uploads the seal file using the kdappid, key and userId parameters. When the path is empty
     * it falls back to the companysealPath parameter, which the list form passes for an existing
     * row. The signatureid parameter is sent only when it is not blank. Returns false when there
     * are no parameters, on an error code or on any exception, including a missing parameter.
     */
    private boolean uploadSeal(String  companysealPath) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (CollectionUtils.isEmpty(customParams)){
            return false;
        }
        try {
            String kdappid = customParams.get("kdappid").toString();
            String key = customParams.get("key").toString();
            String userId = customParams.get("userId").toString();
            Object signatureid=customParams.get("signatureid");
            if(StringUtils.isEmpty(companysealPath)){
                companysealPath = customParams.get("companysealPath").toString();
            }
            Map<String, String> data = new HashMap<>(16);
            data.put("userId",userId);
            if(StringUtils.isNotBlank(signatureid)){
                data.put("signatureid", signatureid.toString());
            }
            String response = ElectronicContractHelper.uploadSeal(kdappid, key,data,companysealPath);
            JSONObject json = (JSONObject) JSON.parse(response);
            // A code of "0" means success. Any other code shows msg; for code 1044 the response's
            // data text is appended after a full-width comma.
            String code = json.get("code").toString();
            if (!"0".equals(code)) {
                String msg=json.get("msg").toString();
                if("1044".equals(code)){
                    String respData=json.get("data").toString();
                    msg=msg+"，"+respData;
                }
                this.getView().showTipNotification(msg);
                return false;
            }
            // On success the returned data.signatureId is stored in the signatureid field. The
            // dirty flag is then reset so that setting it does not mark the form as changed.
            JSONObject contentJson = (JSONObject) json.get("data");
            String signatureId = contentJson.get("signatureId").toString();
            this.getModel().setValue(SIGNATUREID, signatureId);
            this.getModel().setDataChanged(false);
        } catch (Exception e) {
            logger.error("ECUploadSealPlugin--uploadSeal", e);
            this.getView().showTipNotification(e.getMessage());
            return false;
        }
        return true;
    }
}
