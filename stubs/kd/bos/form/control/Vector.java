// Host stand-in: a vector icon, clickable as a button; prints the font class set on it.
package kd.bos.form.control;

public class Vector extends Button {
    public void setFontClass(String fontClass) {
        print("font " + fontClass);
    }
}
