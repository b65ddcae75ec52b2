// Host stand-in: the metadata of an icon built at run time: an image, clickable as a button.
package kd.bos.metadata.form.control;

public class IconAp extends ImageAp {
    public void setRadius(String v) { props.put("radius", v); }
    public void setImageZoom(boolean v) { props.put("imageZoom", v); }
    public void setZIndex(int v) { props.put("zIndex", v); }

    @Override protected String type() { return "icon"; }
}
