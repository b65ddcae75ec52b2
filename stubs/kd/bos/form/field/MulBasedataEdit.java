// Host stand-in: a field that holds several basedata objects; its pick list is that of a basedata field.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
