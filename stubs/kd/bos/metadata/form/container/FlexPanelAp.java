// Host stand-in: the metadata of a flex panel built at run time.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {
    public void setDirection(String v) { props.put("direction", v); }
    public void setAlignItems(String v) { props.put("alignItems", v); }
    public void setJustifyContent(String v) { props.put("justifyContent", v); }
    public void setGrow(int v) { props.put("grow", v); }
    public void setShrink(int v) { props.put("shrink", v); }
    public void setOverflow(String v) { props.put("overflow", v); }
}
