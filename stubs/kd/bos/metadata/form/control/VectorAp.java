// Host stand-in: the metadata of a vector icon: its font class and colour.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Vector;
import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp {
    public void setfontClass(String fontClass) { props.put("fontClass", fontClass); }
    public void setForeColor(String color) { props.put("foreColor", color); }

    @Override protected String type() { return "vector"; }

    @Override
    public Vector buildRuntimeControl() {
        Vector v = new Vector();
        v.setKey(getKey());
        return v;
    }
}
