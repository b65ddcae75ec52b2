// Host stand-in: a text field.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
    private boolean mustInput;

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
        print("mustInput " + mustInput);
    }
}
