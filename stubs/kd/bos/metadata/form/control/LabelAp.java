// Host stand-in: the metadata of a label: its name is the text shown.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Label;
import kd.bos.metadata.form.ControlAp;

/**
 * Stores styles in props; builds a Label with this key and name text.
 */
public class LabelAp extends ControlAp {
    public void setFontSize(int size) { props.put("fontSize", size); }
    public void setAutoTextWrap(boolean wrap) { props.put("autoTextWrap", wrap); }
    public void setTextAlign(String value) { props.put("textAlign", value); }
    public void setLineHeight(String value) { props.put("lineHeight", value); }

    @Override protected String type() { return "label"; }

    @Override
    public Label buildRuntimeControl() {
        Label label = new Label();
        label.setKey(getKey());
        label.setText(getName() == null ? null : getName().getLocaleValue());
        return label;
    }
}
