// Host stand-in: a large text field; its full text lives in the field "<key>_tag".
package kd.bos.form.field;

public class LargeTextEdit extends FieldEdit {
    public String getTagFieldKey() { return key + "_tag"; }
}
