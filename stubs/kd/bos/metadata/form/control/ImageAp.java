// Host stand-in: the metadata of an image: the image shown.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Image;
import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp {
    private String imageKey;

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
        props.put("imageKey", imageKey);
    }

    @Override protected String type() { return "image"; }

    @Override
    public Image buildRuntimeControl() {
        Image image = new Image();
        image.setKey(getKey());
        image.setUrl(imageKey);
        return image;
    }
}
