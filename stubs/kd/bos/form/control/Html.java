// Host stand-in: an HTML control; prints the content set on it.
package kd.bos.form.control;

public class Html extends Control {
    public void setConent(String content) {
        print("html " + content);
    }
}
