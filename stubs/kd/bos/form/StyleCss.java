// Host stand-in: inline style of an opened form (its height).
package kd.bos.form;

public class StyleCss {
    private String height;

    public void setHeight(String height) { this.height = height; }
}
