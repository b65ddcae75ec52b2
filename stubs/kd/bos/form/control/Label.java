// Host stand-in: a label; holds its text.
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    public String getText() { return text; }

    public void setText(String text) {
        this.text = text;
        print("text " + text);
    }

    @Override public String state() { return text == null ? null : "text " + text; }
}
