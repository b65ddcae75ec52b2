// Host stand-in: a vector icon; prints the font class set on it.
package kd.bos.form.control;

public class Vector extends Control {
    public void setFontClass(String fontClass) {
        print("font " + fontClass);
    }
}
