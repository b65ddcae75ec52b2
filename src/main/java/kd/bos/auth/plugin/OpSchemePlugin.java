/*
 * Backs the edit form for one confirmation scheme, where the user picks a business object (bizobj)
 * and the operations to verify. initialize limits the object picker to the children of the tree
 * node passed in by the opener, read from the "nodes" tree cached as a big object in the parent
 * view's page cache, and beforeF7Select passes the same node id on as the picker's root. Changing
 * the object clears the chosen operations and caches the object's number under "formNumber".
 * Clicks, close checks, returned dialog data and Yes answers to the continue prompts go through
 * SecondConfirmPluginService.
 */
package kd.bos.auth.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.tree.BizAppTreeBuilder;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 二次授权-->方案
 */
public class OpSchemePlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    private static final String FORM_OBJECT = "bizobj";
    private static final String VERIFY_OPERATE = "verifyoperate";
    private static final String FORM_NUMBER = "formNumber";
    private static final String BTN_OK = "btnok";
    /**
     * These callback ids are matched against the message box result in confirmCallBack.
     */
    public static final String CONTINUE_SAVE = "continue_save";
    public static final String CONTINUE_CLOSE = "continue_close";

    private String number = null;
    private SecondConfirmPluginService confirmPluginService;

    @Override
    public void initialize() {
        confirmPluginService = new SecondConfirmPluginService(this.getView(), this.getModel(), this.getPageCache());
        this.addClickListeners("btnok", "btncancel");
        BasedataEdit formObject = this.getView().getControl(FORM_OBJECT);
        // The filter is set before the F7 listener is added, so it is already in place when the
        // first selection starts.
        setBizObjFilter(formObject);
        formObject.addBeforeF7SelectListener(this);
        this.addClickListeners(VERIFY_OPERATE);
    }

    private void setBizObjFilter(BasedataEdit formObject) {
        String treeNodeId = (String) this.getView().getFormShowParameter().getCustomParam("treeNodeId");
        // An empty node id or "0" leaves the picker unfiltered.
        if (!StringUtils.isEmpty(treeNodeId) && !"0".equals(treeNodeId)) {
            List<String> appIds = isObject(treeNodeId);
            formObject.setQFilter(new QFilter("bizappid", "in", appIds));
        }
    }

    // 判断是应用还是对象
    private List<String> isObject(String treeNodeId) {
        // Uses the ids of the node's direct children as the allowed app ids. For example, a node
        // whose children are "a1" and "a2" gives [a1, a2].
        List<String> appIds = new ArrayList<String>(8);
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            String nodes = parentView.getPageCache().getBigObject("nodes");
            if (StringUtils.isNotEmpty(nodes)) {
                BizAppTreeBuilder bizAppTreeBuilder = SerializationUtils.fromJsonString(nodes, BizAppTreeBuilder.class);
                TreeNode rootNode = bizAppTreeBuilder.getRootNode();
                TreeNode treeNode = rootNode.getTreeNode(treeNodeId);
                if (treeNode.getChildren() != null){
                    for (TreeNode child : treeNode.getChildren()) {
                        appIds.add(child.getId());
                    }
                }
            }
        }
        // The list is also empty when there is no parent view, no cached tree, or a node with no
        // children. In each case the node id itself becomes the only filter value.
        if (appIds.size() < 1) {
            //节点为对象
            appIds.add(treeNodeId);
        }
        return appIds;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The service fills the initial field values for a new scheme.
        confirmPluginService.opSchemeInitValue();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String treeNodeId = (String) this.getView().getFormShowParameter().getCustomParam("treeNodeId");
        // Unlike setBizObjFilter, "0" is not excluded here; any non-empty id is forwarded.
        if (!StringUtils.isEmpty(treeNodeId)) {
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("treeRootNodeId", treeNodeId);
        }
    }

    @Override
    public void beforePropertyChanged(PropertyChangedArgs e) {
        // Runs before the business object changes, so operations chosen for the previous object do
        // not carry over to the new one.
        if (FORM_OBJECT.equals(e.getProperty().getName())) {
            this.getModel().setValue(VERIFY_OPERATE, null);
        }

    }

    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        // The service decides whether closing continues, and it receives this plugin to do so.
        confirmPluginService.showClosedForm(beforeClosedEvent, this);
    }

    @Override
    public void click(EventObject evt) {
        confirmPluginService.opSchemeClick(evt, this);

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageboxclosedevent) {
        // The base handling runs first; only Yes answers to the two continue prompts are handled
        // here.
        super.confirmCallBack(messageboxclosedevent);
        String callBackId = messageboxclosedevent.getCallBackId();
        if (CONTINUE_SAVE.equals(callBackId) && messageboxclosedevent.getResult() == MessageBoxResult.Yes) {
            confirmPluginService.returnDataAndClose();
        } else if (CONTINUE_CLOSE.equals(callBackId) && messageboxclosedevent.getResult() == MessageBoxResult.Yes) {
           // The "close" flag is written before close() is called, so it is already in the page
           // cache for any close handling that follows.
           getPageCache().put("close","1");
           this.getView().close();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Only dialogs that returned data are passed on, so a dialog closed without a result
        // changes nothing.
        if (closedCallBackEvent.getReturnData() != null) {
            confirmPluginService.opSchemeClosed(closedCallBackEvent);
        }
    }
    @Override
     public void propertyChanged(PropertyChangedArgs e) {
         IDataEntityProperty obj = e.getProperty();
         String propName = obj.getName();
         // Reacts only to a base-data property whose name matches bizobj, ignoring case, and reads
         // only the first entry of the change set.
         if (obj instanceof BasedataProp) {
            if (FORM_OBJECT.equalsIgnoreCase(propName)) {
                ChangeData[] changeSet = e.getChangeSet();
                // 新值
                DynamicObject newVal = (DynamicObject) changeSet[0].getNewValue();
                // A cleared selection gives "". Otherwise the object's "number" field is written
                // back into bizobj and cached under "formNumber" for later steps to read.
                String newValue = newVal == null ? "" : newVal.getString("number");
                this.getModel().setValue(FORM_OBJECT, newValue);
                getPageCache().put(FORM_NUMBER, newValue);
            }
         }
     }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
