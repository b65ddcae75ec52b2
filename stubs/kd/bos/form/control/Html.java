// Host stand-in: an HTML control; holds its content.
package kd.bos.form.control;

public class Html extends Control {
    private String content;

    public void setConent(String content) {
        this.content = content;
        print("html " + content);
    }

    public String getConent() { return content; }
}
