// Host stand-in: a vector icon, clickable as a button.
package kd.bos.form.control;

public class Vector extends Button {
}
