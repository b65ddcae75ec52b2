// Host stand-in: the metadata of a label built at run time.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {
    public void setTextAlign(String v) { props.put("textAlign", v); }
    public void setAutoTextWrap(boolean v) { props.put("autoTextWrap", v); }
    public void setLineHeight(String v) { props.put("lineHeight", v); }
}
