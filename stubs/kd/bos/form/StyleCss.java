// Host stand-in: inline style of a form shown in a container.
package kd.bos.form;

import java.io.Serializable;

public class StyleCss implements Serializable {
    private String height;

    public String getHeight() { return height; }
    public void setHeight(String height) { this.height = height; }
}
