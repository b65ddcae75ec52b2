// Host stand-in: the metadata of an icon built at run time.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class IconAp extends ControlAp {
    public void setImageKey(String v) { props.put("imageKey", v); }
    public void setRadius(String v) { props.put("radius", v); }
    public void setImageZoom(boolean v) { props.put("imageZoom", v); }
    public void setZIndex(int v) { props.put("zIndex", v); }
}
