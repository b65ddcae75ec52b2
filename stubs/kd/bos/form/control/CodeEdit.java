// Host stand-in: a code editor; holds its text.
package kd.bos.form.control;

public class CodeEdit extends Control {
    private String text;

    public String getText() { return text; }

    public void setText(String text) {
        this.text = text;
        print("text " + text);
    }

    @Override public String state() { return text == null ? null : "text " + text; }
}
