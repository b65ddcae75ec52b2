/*
 * Shared logic behind the custom help list, edit and view plugins, each of which builds its own
 * instance over its view, model and page cache. A record's status lives in onstatus: A is enabled,
 * B and C are not enabled, and disabling writes C. Its link type lives in linktype, where 0 means
 * rich text and 1 means a URL. While editing, field locking and panel visibility follow these
 * values, and two page cache keys carry the chosen application between the application, busobject
 * and picker handlers. Status changes load the records, set onstatus and save them directly,
 * either for the list selection or for the open record.
 */
package kd.bos.portal.plugin.custom.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.LargeTextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

/**
 * kd.bos.portal.plugin.custom.service.CustomHelpService
 * @Description 自定义页面帮助的业务处理
 */
public class CustomHelpService {
    private final static String LINK_TYPE = "linktype";
    /**
     * linktype values: 0 shows the rich text editor, 1 shows the URL field.
     */
    private final static String RICH_TEXT = "0";
    private final static String URL_LINK = "1";
    private final static String CONTROL_URL_LINK = "urllink";
    private final static String ON_STATUS = "onstatus";
    private final static String RICH_TEXT_EDITOR_AP = "richtexteditorap";
    private final static String RICH_TEXT_DATA = "richtextdata";
    private final static String CONTROL_APPLICATION = "application";
    private final static String HTML_CONTENT = "htmlcontent";
    private final static String RICH_TEXT_DATA_TAG = "richtextdata_tag";
    private final static String FLEX_PANEL_AP2 = "flexpanelap2";
    private final static String FLEX_PANEL_AP1 = "flexpanelap1";
    private final static String FLEX_PANEL_AP = "flexpanelap";
    private final static String IFRAME_AP = "iframeap";

    private final static String OP_STATUS_UP = "donothingup";
    private final static String OP_STATUS_DOWN = "donothingdown";

    /**
     * onstatus codes. Enabling accepts B or C, disabling accepts only A, and every save of an edit
     * resets the status to C.
     */
    private final static String STATUS_UN = "B";
    private final static String STATUS_ON = "A";
    private final static String STATUS_DOWN = "C";

    private final static String CONTROL_BUSOBJECT = "busobject";
    private static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";

    /**
     * Field keys that are locked, and buttons that are hidden, while a record is enabled;
     * setAbleValue splits them on commas.
     */
    private static final String DISABLE_COLUMN = "mulititle,application,busobject,helptype,label,weight,linktype,urllink,richtexteditorap";
    private static final String DISABLE_BTN = "btnsave,btnsaveandnew";
    private static final String REFRESH = "refresh";

    private static Log logger = LogFactory.getLog(CustomHelpService.class);

    private IFormView view;
    private IDataModel model;
    private IPageCache pageCache;

    public CustomHelpService(IFormView view,IDataModel model,IPageCache pageCache){
        this.view = view;
        this.model = model;
        this.pageCache = pageCache;
    }

    /**
     * Status A locks the fields and hides the save buttons, and C unlocks them; B or an empty
     * status changes neither. Next, the link type picks the visible input, with both inputs hidden
     * when it is empty. Last, the current application is cached again without clearing busobject.
     */
    public void bindData(){
        //启用则禁用相关字段
        if(STATUS_ON.equals(model.getValue(ON_STATUS))){
            setAbleValue(false);
        }
        //禁用则启用相关字段
        if(STATUS_DOWN.equals(model.getValue(ON_STATUS))){
            setAbleValue(true);
        }

        //链接类型处理
        Object value = model.getValue(LINK_TYPE);
        if(value != null && StringUtils.isNotEmpty((String) value)){
            setLinkTypeValue(value);
        }else{
            view.setVisible(false,CONTROL_URL_LINK,RICH_TEXT_EDITOR_AP);
        }

        //设置业务对象显示树节点
        bizAppChange(model.getValue(CONTROL_APPLICATION),false);
    }

    /**
     * A single flag both enables the listed fields and shows the two buttons, so false locks the
     * fields and hides the buttons.
     */
    private void setAbleValue(boolean b) {
        view.setEnable(b,DISABLE_COLUMN.split(","));
        view.setVisible(b,DISABLE_BTN.split(","));
    }

    /**
     * For 0 the editor is filled from the stored tag field and urllink gets a '-' placeholder. For
     * 1 that placeholder is cleared back to empty before the URL field shows. Any other value
     * changes nothing.
     */
    public void setLinkTypeValue(Object value) {
        //富文本显示、URL链接隐藏
        if(RICH_TEXT.equals(value)){
            view.setVisible(true, RICH_TEXT_EDITOR_AP);
            view.setVisible(false, CONTROL_URL_LINK);
            RichTextEditor richtexteditorap = (RichTextEditor)view.getControl(RICH_TEXT_EDITOR_AP);
            LargeTextEdit richtextdata = (LargeTextEdit)view.getControl(RICH_TEXT_DATA);
            // The editor's text is read through the tag field key that stands behind richtextdata,
            // not through a fixed field name.
            String tagFieldKey = richtextdata.getTagFieldKey();
            Object value1 = model.getValue(tagFieldKey);
            String text = null == value1 ? "" : String.valueOf(value1);
            richtexteditorap.setText(text);
            //当切换为富文本类型时,url链接一定为空
            model.setValue("urllink","-");
        } else if(URL_LINK.equals(value)){
            //链接有值转换为富文本不为空，只能设置为空，否则视图不显示
            Object modelValue = model.getValue("urllink");
            if("-".equals(modelValue)){
                model.setValue("urllink", "");
            }
            //URL链接显示、富文本隐藏
            view.setVisible(true, CONTROL_URL_LINK);
            view.setVisible(false, RICH_TEXT_EDITOR_AP);
        }
    }

    /**
     * @description 启用禁用监听，保存列表
     * @param evt
     */
    public void selectRowsSave(AfterDoOperationEventArgs evt) {
        String itemKey = evt.getOperateKey();
        if (OP_STATUS_UP.equals(itemKey)) {
            this.selectDataSave(STATUS_ON);
        } else if (OP_STATUS_DOWN.equals(itemKey)) {
            this.selectDataSave(STATUS_DOWN);
        }
    }

    /**
     * @description 启用、禁用保存数据
     * @param status
     */
    private void selectDataSave(String status) {
        //获取勾选的行
        IListView listView = (IListView)this.view;
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // An empty selection returns before any load, save or message.
        if(selectedRows.size() < 1){
            return;
        }
        List<Object> primaryKeys = selectedRows.stream().map(v -> v.getPrimaryKeyValue()).collect(Collectors.toList());
        //根据勾选的行获取dynamicObjects
        Object[] objects = primaryKeys.stream().toArray();
        // Loads the selected rows as full custom_help_page_list objects so their status can be
        // changed and saved.
        DynamicObject[] customHelpPageLists = BusinessDataServiceHelper.load(objects, MetadataServiceHelper.getDataEntityType("custom_help_page_list"));

        //对查询到的数据按照状态分组
        Map<String, List<DynamicObject>> statusMap = Arrays.stream(customHelpPageLists).collect(Collectors.groupingBy(v -> v.getString(ON_STATUS)));
        //过滤出将要保存的数据，如果要启用，那么过滤禁用状态和未启用的数据。如果要禁用，那么过滤启用状态的数据。
        List<DynamicObject> dynamicObjects = new ArrayList<>(32);
        // Example: enabling a selection with two C rows and one A row saves only the two C rows
        // and leaves the A row as it is.
        if(STATUS_ON.equals(status)){
            if(null != statusMap.get(STATUS_DOWN)){
                dynamicObjects.addAll(statusMap.get(STATUS_DOWN));
            }
            if(null != statusMap.get(STATUS_UN)){
                dynamicObjects.addAll(statusMap.get(STATUS_UN));
            }
        }else{
            if(null != statusMap.get(STATUS_ON)){
                dynamicObjects.addAll(statusMap.get(STATUS_ON));
            }
        }

        //如果要保存的数据为空，直接提示对应信息
        if(dynamicObjects.size() < 1){
            //启用时，说明数据只有启用状态
            String msg = ResManager.loadKDString("数据已启用，无需重复启用。","CustomHelpListPlugin_4", BOS_PORTAL_PLUGIN, new Object[0]);

            // When nothing is left to save, enabling keeps the already-enabled message. For
            // disabling, a mix of statuses or only B rows gives "not enabled", and only C rows
            // gives "already disabled".
            if(!STATUS_ON.equals(status)){
                //存在多种状态时提示未启用，仅有禁用状态时提示已禁用
                if(statusMap.size() > 1){
                    msg = ResManager.loadKDString("数据未启用，无需禁用。","CustomHelpListPlugin_6", BOS_PORTAL_PLUGIN, new Object[0]);
                }else if(statusMap.get(STATUS_DOWN) != null && statusMap.get(STATUS_DOWN).size() > 0){
                    msg = ResManager.loadKDString("数据已禁用，无需重复禁用。","CustomHelpListPlugin_5", BOS_PORTAL_PLUGIN, new Object[0]);
                }else{
                    msg = ResManager.loadKDString("数据未启用，无需禁用。","CustomHelpListPlugin_6", BOS_PORTAL_PLUGIN, new Object[0]);
                }
            }

            view.showTipNotification(msg);
            return;
        }
        // Every status is set in memory first, then all records are saved in one batch update
        // before the list is refreshed.
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set(ON_STATUS,status);
        }
        SaveServiceHelper.update(dynamicObjects.toArray(new DynamicObject[0]));

        //提示操作是否成功
        String message = STATUS_ON.equals(status) ? ResManager.loadKDString("启用成功。","CustomHelpListPlugin_2", BOS_PORTAL_PLUGIN, new Object[0]) :  ResManager.loadKDString("禁用成功。","CustomHelpListPlugin_3", BOS_PORTAL_PLUGIN, new Object[0]);
        view.showSuccessNotification(message);
        //刷新页面
        ((IListView) this.view).refresh();
    }

    /**
     * Reads the record id from the 'key' custom parameter and queries only the status, link type,
     * URL and rich text tag. Any failure, such as a missing or non-numeric key or no matching
     * record, is only logged and leaves every panel as it was.
     */
    public void showCustomHelpView(EventObject e) {
        try {
            FormShowParameter formShowParameter = view.getFormShowParameter();
            Map<String, Object> params = formShowParameter.getCustomParams();
            String key = (String) params.get("key");
            //获取帮助记录ID
            Long id = Long.parseLong(key);

            //查询数据库得到帮助效果信息
            DynamicObject dynamicObject = QueryServiceHelper.queryOne("custom_help_page_list"
                    , ON_STATUS + "," + LINK_TYPE + "," + CONTROL_URL_LINK + "," + RICH_TEXT_DATA_TAG,new QFilter[]{new QFilter("id", "=",id)});

            //根据状态和类型加载数据
            showByTypeAndStatus(dynamicObject);
        }catch (Exception exp){
            logger.error(exp);
        }
    }

    /**
     * A record that is not enabled shows only the notice panel. An enabled record shows the rich
     * text panel for 0 or the iframe pointed at its URL for 1, and any other link type shows
     * nothing.
     */
    private void showByTypeAndStatus(DynamicObject dynamicObject) {
        //数据未启用时提示未激活
        if(!STATUS_ON.equals(dynamicObject.getString(ON_STATUS))){
            view.setVisible(true, FLEX_PANEL_AP2);
        }else{
            //启用数据，富文本类型时显示富文本
            if(RICH_TEXT.equals(dynamicObject.getString( LINK_TYPE))){
                //设置富文本
                view.setVisible(true, FLEX_PANEL_AP1);
                RichTextEditor richTextEditor = (RichTextEditor)view.getControl(RICH_TEXT_EDITOR_AP);
                richTextEditor.setText(dynamicObject.getString(RICH_TEXT_DATA_TAG));
            }else if(URL_LINK.equals(dynamicObject.getString(LINK_TYPE))){
                //URL链接类型时显示iframe
                view.setVisible(true, FLEX_PANEL_AP);
                IFrame iframe = (IFrame)view.getControl(IFRAME_AP);
                iframe.setSrc(dynamicObject.getString(CONTROL_URL_LINK));
            }
        }
    }

    public void setPageCache(String key,String value){
        pageCache.put(key,value);
    }

    /**
     * Caches the application id under busobject_newValue as the busobject picker root, or null
     * when the application is cleared. When change is true and the id differs from bizappid.id,
     * busobject is emptied. Example: picking a busobject of application X sets application X,
     * which matches the cache and keeps the busobject; switching to Y empties it.
     */
    public void bizAppChange(Object newValue,boolean change){
        if(newValue instanceof DynamicObject){
            DynamicObject value = (DynamicObject) newValue;
            String appId = value.getString("id");
            setPageCache("busobject_newValue",appId);
            // 新值与缓存中不相等，将界面上的业务对象字段值清空
            String bizAppIdFromObj = pageCache.get("bizappid.id");
            if (!appId.equals(bizAppIdFromObj) && change) {
                model.setValue(CONTROL_BUSOBJECT, null);
            }
        } else {
            setPageCache("busobject_newValue",null);
        }
    }

    public void bizObjChange(Object newValue) {
        if (newValue instanceof DynamicObject) {
            DynamicObject value = (DynamicObject) newValue;
            // 将新值中的业务对象应用标识保存到页面缓存
            pageCache.put("bizappid.id", value.getString("bizappid.id"));
            model.setValue(CONTROL_APPLICATION, value.get("bizappid.id"));
        }
    }

    /**
     * @description 保存前，将富文本编辑器数据复制到真实数据字段
     * @param args
     */
    public void setRichTextToLongText(BeforeDoOperationEventArgs args) {
        // Acts only for the save operation: it forces helptype to 1, copies the editor text into
        // richtextdata's tag field and resets onstatus to C, so every saved edit has to be enabled
        // again.
        FormOperate save = (FormOperate) args.getSource();
        String operateKey = save.getOperateKey();
        //保存按钮点击事件
        if("save".equals(operateKey)){
            model.setValue("helptype","1");
            //获取富文本编辑器数据
            RichTextEditor richtexteditorap = (RichTextEditor)view.getControl(RICH_TEXT_EDITOR_AP);
            //获取长文本对象
            LargeTextEdit richtextdata = (LargeTextEdit)view.getControl(RICH_TEXT_DATA);
            //获取长文本对象的数据字段
            String tagFieldKey = richtextdata.getTagFieldKey();
            //获取富标本框的数据
            String text = richtexteditorap.getText();
            //赋值
            model.setValue(tagFieldKey,text);
            //设置状态为未生效
            model.setValue(ON_STATUS,STATUS_DOWN);
        }
    }

    public void bizObjBeforeF7Select(BeforeF7SelectEvent event) {
        // With no cached application the picker opens with its default root.
        String value = pageCache.get("busobject_newValue");
        if(!StringUtils.isEmpty(value)){
            event.getFormShowParameter().setCustomParam("treeRootNodeId", value);
        }
    }

    public void beforeClosed(BeforeClosedEvent e) {
        // The fields of an enabled record are locked by bindData, so closing it skips the
        // unsaved-changes check.
        if(STATUS_ON.equals(model.getValue(ON_STATUS))){
            e.setCheckDataChange(false);
        }
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String itemKey =args.getOperateKey();
        // For a status operation on the open record this loads the stored record, applies the
        // change, saves it and then runs refresh, so the form reloads and bindData relocks or
        // unlocks the fields. Refresh also runs after a tip-only early return.
        if (OP_STATUS_UP.equals(itemKey) || OP_STATUS_DOWN.equals(itemKey)) {
            DynamicObject dynamicObject = this.getDynamicObject();
            // An unsaved record stops here after its prompt, with no refresh.
            if (null == dynamicObject) {
                return;
            }
            this.checkStatusAndSave(dynamicObject, itemKey);
            view.invokeOperation(REFRESH);
        }
    }

    /**
     * Enabling an A record or disabling a C record only shows a tip and saves nothing, while a B
     * record can be either enabled or disabled. The success message starts as the enable text and
     * is swapped when disabling.
     */
    private void checkStatusAndSave(DynamicObject dynamicObject, String itemKey) {
        //处理启用禁用的操作,active状态为已经激活 ，未激活状态是 C 或者 B
        String msg = ResManager.loadKDString("启用成功。","CustomHelpListPlugin_2", BOS_PORTAL_PLUGIN, new Object[0]);
        if (OP_STATUS_UP.equals(itemKey)) {
            if (STATUS_ON.equals(dynamicObject.get(ON_STATUS))) {
                view.showTipNotification(ResManager.loadKDString("数据已启用，无需重复启用。","CustomHelpListPlugin_4", BOS_PORTAL_PLUGIN, new Object[0]));
                return ;
            }
            dynamicObject.set(ON_STATUS,STATUS_ON);
        }
        if (OP_STATUS_DOWN.equals(itemKey)) {
            if (STATUS_DOWN.equals(dynamicObject.get(ON_STATUS))) {
                view.showTipNotification(ResManager.loadKDString("数据已禁用，无需重复禁用。","CustomHelpListPlugin_5", BOS_PORTAL_PLUGIN, new Object[0]));
                return ;
            }
            dynamicObject.set(ON_STATUS,STATUS_DOWN);
            msg = ResManager.loadKDString("禁用成功。","CustomHelpListPlugin_3", BOS_PORTAL_PLUGIN, new Object[0]);
        }
        SaveServiceHelper.update(new DynamicObject[] {dynamicObject});
        view.showSuccessNotification(msg);
    }

    private DynamicObject getDynamicObject() {
        //首先判断id是否为空
        final Object id = model.getValue("id");
        // An empty id or 0L counts as unsaved. The record is then loaded from storage by id, not
        // taken from the form model, so unsaved edits on the form are not part of the status
        // check.
        if (ObjectUtils.isEmpty(id)||id.equals(0L)) {
            view.showTipNotification(ResManager.loadKDString("请先保存单据。","CustomHelpListPlugin_7", BOS_PORTAL_PLUGIN, new Object[0]));
            return null;
        }
        return  BusinessDataServiceHelper.loadSingleFromCache(id, "custom_help_page_list");
    }

}
