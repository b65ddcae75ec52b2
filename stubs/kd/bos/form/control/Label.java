// Host stand-in: a label; holds its text.
package kd.bos.form.control;

public class Label extends Button {
}
