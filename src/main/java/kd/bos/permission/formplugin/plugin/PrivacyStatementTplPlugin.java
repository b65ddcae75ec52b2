/*
 * Keeps a privacy statement template form's rich text editor in step with its "content_tag" field.
 * The stored text fills the editor after binding. The editor text is copied into the field before
 * save, submit, close or save-and-new so the operation keeps the edits, and a successful
 * save-and-new empties the editor.
 */
package kd.bos.permission.formplugin.plugin;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 处理隐私声明富文本
 *
 */
public class PrivacyStatementTplPlugin extends AbstractFormPlugin implements UploadListener {
    private final static Log logger = LogFactory.getLog(PrivacyStatementTplPlugin.class);

    private final static String KEY_MAINBAR = "tbmain";
    private final static String BTN_SAVE = "bar_save";
    private final static String BTN_SUBMIT = "bar_submit";
    private final static String BTN_SAVEANDNEW = "bar_saveandnew";
    private final static String BTN_CLOSE = "bar_close";

    private final static String CONTENT = "content_tag";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration the toolbar clicks would never reach beforeItemClick.
        this.addItemClickListeners(KEY_MAINBAR);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object obj = this.getModel().getValue(CONTENT);
        // Blank stored content leaves the editor as it is.
        if (StringUtils.isNotBlank(obj)) {
            RichTextEditor richTextEditor = this.getView().getControl("htmledit");
            richTextEditor.setText(obj.toString());
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String clickKey = evt.getItemKey();
        // Clicks on other toolbar items leave the field alone, so its value can lag behind the
        // editor until one of these four items is pressed.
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

    private void copyRichtextedit2Content() {
        RichTextEditor richTextEditor = this.getView().getControl("htmledit");
        String content = richTextEditor.getText();
        this.getModel().setValue(CONTENT, content);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A failed save-and-new keeps the editor text so the user can correct it and retry.
        if (args.getSource() instanceof SaveAndNew && args.getOperationResult().isSuccess()) {
            this.clearRichtextedit();
        }
    }

    private void clearRichtextedit() {
        RichTextEditor richTextEditor = this.getView().getControl("htmledit");
        richTextEditor.setText("");
    }

}
