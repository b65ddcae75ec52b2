// Host stand-in: a floating menu; its items are clicked like a toolbar's.
package kd.bos.form.control;

public class FloatMenu extends Toolbar {
}
