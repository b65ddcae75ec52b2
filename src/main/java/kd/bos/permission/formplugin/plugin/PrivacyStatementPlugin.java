/*
 * Keeps a privacy statement form's rich text editor and its stored "content_tag" field in step,
 * and lets the user import text from a template. After binding, the stored text fills the editor.
 * Before save, submit, close or save-and-new, the editor text is written back to the field, so the
 * operation sees the current text. A template chosen in a modal list is loaded by id into the
 * editor, and a successful save-and-new empties it.
 */
package kd.bos.permission.formplugin.plugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 处理隐私声明富文本
 *
 */
public class PrivacyStatementPlugin extends AbstractFormPlugin {
    private final static Log logger = LogFactory.getLog(PrivacyStatementPlugin.class);

    private final static String KEY_MAINBAR = "tbmain";
    private final static String BTN_SAVE = "bar_save";
    private final static String BTN_SUBMIT = "bar_submit";
    private final static String BTN_SAVEANDNEW = "bar_saveandnew";
    private final static String BTN_CLOSE = "bar_close";

    private final static String CONTENT = "content_tag";
    private final static String PRIVACY_STATEMENT_TPL = "privacystatementtpl"; // 隐私声明模板
    private final static String HTMLEDIT = "htmledit";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering the main toolbar is what routes its clicks to beforeItemClick and itemClick.
        this.addItemClickListeners(KEY_MAINBAR);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object obj = this.getModel().getValue(CONTENT);
        // A blank field leaves the editor untouched instead of loading empty text.
        if (StringUtils.isNotBlank(obj)) {
            RichTextEditor richTextEditor = this.getView().getControl(HTMLEDIT);
            richTextEditor.setText(obj.toString());
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String clickKey = evt.getItemKey();
        // The copy must run before the click's operation executes, or the saved record would hold
        // the text from the last bind instead of the user's edits.
        switch (clickKey) {
            case BTN_SAVE:
            case BTN_SUBMIT:
            case BTN_CLOSE:
            case BTN_SAVEANDNEW:
                copyRichtextedit2Content();
                break;
            default:
                break;
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String clickKey = evt.getItemKey();
        switch (clickKey) {
            // Only the "importbytpl" item has extra behaviour here, because the save-like items
            // are handled before the click.
            case "importbytpl":
                this.importByTpl();
                break;
            default:
                break;
        }

    }

    private void importByTpl() {
        ListShowParameter lsp = ShowFormHelper.createShowListForm(PRIVACY_STATEMENT_TPL, false);
        lsp.getOpenStyle().setShowType(ShowType.Modal);
        // The callback's action id is the template entity name, which closedCallBack compares
        // against to recognise when this list closes.
        lsp.setCloseCallBack(new CloseCallBack(this, PRIVACY_STATEMENT_TPL));
        this.getView().showForm(lsp);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        if (PRIVACY_STATEMENT_TPL.equals(actionId)) {
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) e.getReturnData();
            // Nothing happens when the list is cancelled (null return) or when any number of rows
            // other than one is selected.
            if (null != selectedRows && selectedRows.size() == 1) {
                Object pkId = selectedRows.getPrimaryKeyValues()[0];
                DynamicObject dyObj = BusinessDataServiceHelper.loadSingle(pkId, PRIVACY_STATEMENT_TPL);
                // The template text replaces only the editor content; the field is updated on the
                // next save-like click.
                String content = dyObj.getString(CONTENT);
                RichTextEditor richTextEditor = this.getView().getControl(HTMLEDIT);
                richTextEditor.setText(content);
            }
        }
    }

    private void copyRichtextedit2Content() {
        RichTextEditor richTextEditor = this.getView().getControl(HTMLEDIT);
        String content = richTextEditor.getText();
        this.getModel().setValue(CONTENT, content);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only a successful save-and-new clears the editor, so a failed save keeps the user's text
        // for correction.
        if (args.getSource() instanceof SaveAndNew && args.getOperationResult().isSuccess()) {
            this.clearRichtextedit();
        }
    }

    private void clearRichtextedit() {
        RichTextEditor richTextEditor = this.getView().getControl(HTMLEDIT);
        richTextEditor.setText("");
    }

}
