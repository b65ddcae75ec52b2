/*
 * Shows all seals of one subject (a contract subject or a company authorization) in the
 * entryentity grid, loaded from bos_ec_seal by subjectid with the newest first. Header fields and
 * the subject id come from the form's custom parameters. The new button and a row hyperlink both
 * open the bos_ec_seal form as a modal with those parameters, and the row link adds the row's id,
 * signature id and seal path. When that form returns data after a save, a default seal's
 * signatureid and companyseal are copied onto the subject record, and the grid is reloaded.
 */
package kd.bos.sysint.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.sysint.formplugin.enums.SealProviderType;

public class ECSealManagerPlugin extends AbstractFormPlugin implements HyperLinkClickListener {


    private static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";
    private static final String REFRESH_ENTRY_DATA="refreshEntryData";

    private static Log logger = LogFactory.getLog(ECSealManagerPlugin.class);


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("toolbarap");
        EntryGrid entryentity = (EntryGrid) this.getControl("entryentity");
        if (entryentity != null) {
            entryentity.addHyperClickListener(this);
        }
    }

    /**
     * Parameters are read in order and a missing one throws, which is logged and ends the method.
     * For example, if entityName is absent, the header is filled but initEntityData is never
     * reached and the grid stays empty.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (customParams == null) {
            return;
        }
        try {
            String orgName = customParams.get("name").toString();
            String icCode = customParams.get("icCode").toString();
            String signprovider = customParams.get("signprovider").toString();
            String subjectidStr = customParams.get("subjectid").toString();
            this.getModel().setValue("subjectinfo", orgName);
            this.getModel().setValue("uniformsocialcreditcode", icCode);
            this.getModel().setValue("signprovider", SealProviderType.getNameByType(signprovider));
            String entityName = customParams.get("entityName").toString();

            this.initEntityData();

            this.getPageCache().put("entityName",entityName);
            this.getPageCache().put("subjectid",subjectidStr);

            // For a company authorization subject, the panel text and the subjectinfo caption are
            // replaced with the localized signing-subject label.
            if ("companyauth".equals(entityName)) {
                LocaleString caption = ResManager.getLocaleString("签约主体","ECSealManagerPlugin_0", "bos-portal-plugin");
                Map<String, Object> controlMetadata = new HashMap<>();
                controlMetadata.put("text", caption);
                this.getView().updateControlMetadata("contractpanel", controlMetadata);

                Map<String, Object> contractinfo = new HashMap<>();
                contractinfo.put("caption", caption);
                this.getView().updateControlMetadata("subjectinfo", contractinfo);
            }
        } catch (Exception ex) {
            logger.error(ex);
        }
    }

    /**
     * Parses the subjectid parameter as a Long; non-numeric text throws NumberFormatException.
     */
    private void initEntityData( ) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String idStr = customParams.get("subjectid").toString();
        Long id=Long.valueOf(idStr);
        buildSealEntryData(id);
    }

    /**
     * btn_new passes the form's own parameters unchanged, so it opens an existing seal only if the
     * opener supplied sealPkid. btn_refresh reloads the rows and redraws the whole view.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        switch (key) {

            case "btn_new":
                Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
                showAddSeal(customParams);

                break;
            case "btn_refresh":
                this.initEntityData();
                this.getView().updateView();
                break;
        }
    }

    /**
     * Sets the pkId only when sealPkid is present, so otherwise the seal form opens a new record.
     * The close callback id ties the result to closedCallBack.
     */
    private void showAddSeal(Map<String, Object> customParams) {
        BillShowParameter parameter=new BillShowParameter();
        parameter.setFormId("bos_ec_seal");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        Object sealPkid=customParams.get("sealPkid");
        if(sealPkid!=null){
            parameter.setPkId(sealPkid);
        }
        parameter.setCustomParams(customParams);
        parameter.setCloseCallBack(new CloseCallBack(this, REFRESH_ENTRY_DATA) );
        this.getView().showForm(parameter);
    }

    /**
     * Reacts only when the modal returns a Map, which ECSealAddPlugin sends after a successful
     * save. Closing without saving returns no map, so nothing is updated or reloaded.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        String actionId = event.getActionId();
        if(REFRESH_ENTRY_DATA.equals(actionId)){

            Object returnData=event.getReturnData();
            if(returnData instanceof Map){
                Map<String,Object> map=(Map<String,Object>)returnData;
                Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

                String entityName=customParams.get("entityName").toString();
                Object subjectPkid=customParams.get("subjectid");
                Object isdefault=map.get("isdefault");
                // Only a returned default seal is copied onto the subject record, which is loaded
                // by the subjectid parameter from the entity named by entityName.
                if(isdefault!=null&& StringUtil.isNotBlank(isdefault.toString())&& Boolean.parseBoolean(isdefault.toString())) {
                    String signatureId = map.get("signatureid").toString();
                    String companyseal = map.get("companyseal").toString();
                    DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(subjectPkid, entityName);
                    dynamicObject.set("signatureid", signatureId);
                    dynamicObject.set("companyseal", companyseal);
                    SaveServiceHelper.update(dynamicObject);
                }

                this.initEntityData();

            }
        }
    }

    /**
     * beginInit and endInit wrap the rebuild, and deleteEntryData runs first so that a reload
     * replaces the rows instead of appending to them. The rows are sorted by descending id, newest
     * first, and sealtype shows the type's name instead of its id. The dirty flag is reset so that
     * the reload does not count as an edit.
     */
    private void buildSealEntryData(Long constractId) {
        DynamicObjectCollection contractSealRelCol = QueryServiceHelper.query("bos_ec_seal", "id, signatureid, sealtype.name, isdefault, remark, companyseal",
                new QFilter[]{new QFilter("subjectid", "=", constractId)}, "id desc");



        IDataModel model = this.getModel();
        model.beginInit();
        model.deleteEntryData("entryentity");
        int count = contractSealRelCol.size();
        if (count > 0) {
            int[] index = model.batchCreateNewEntryRow("entryentity", count);
            for (int i = 0; i < count; i++) {
                DynamicObject dynamicObject = (DynamicObject) contractSealRelCol.get(i);
                model.setValue("pkid", dynamicObject.get("id"), index[i]);
                model.setValue("signatureid", dynamicObject.get("signatureid"), index[i]);

                model.setValue("companyseal", dynamicObject.get("companyseal"), index[i]);

                model.setValue("sealtype", dynamicObject.get("sealtype.name"), index[i]);

                model.setValue("isdefault", dynamicObject.get("isdefault"), index[i]);

                model.setValue("remark", dynamicObject.get("remark"), index[i]);
            }
        }
        model.endInit();
        this.getView().updateView("entryentity");
        model.setDataChanged(false);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // Copies the parameters into a new HashMap so that adding sealPkid, signatureid and
        // companysealPath does not alter this form's own parameters, which btn_new and later calls
        // reuse.
        DynamicObject dynamicObject = this.getModel().getEntryRowEntity("entryentity", evt.getRowIndex());
        if (dynamicObject != null) {
            Long sealPkid = dynamicObject.getLong("pkid");
            Map<String, Object> customParams = new HashMap<>(this.getView().getFormShowParameter().getCustomParams());
            customParams.put("sealPkid",sealPkid);
            String signatureid = dynamicObject.getString("signatureid");
            String companysealPath=dynamicObject.getString("companyseal");
            customParams.put("signatureid", signatureid);
            customParams.put("companysealPath", companysealPath);
            showAddSeal(customParams);
        }
    }

}
