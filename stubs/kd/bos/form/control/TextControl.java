// Host stand-in: what the text-holding controls share (button, label, code editor, rich text editor): the
// text set on them, printed.
package kd.bos.form.control;

public abstract class TextControl extends Control {
    private String text;

    public String getText() { return text; }

    public void setText(String text) {
        this.text = text;
        print("text " + text);
    }

    @Override public String state() { return text == null ? null : "text " + text; }
}
