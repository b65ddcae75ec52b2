// Host stand-in: a floating menu; its items are heard as item clicks.
package kd.bos.form.control;

public class FloatMenu extends Toolbar {
}
