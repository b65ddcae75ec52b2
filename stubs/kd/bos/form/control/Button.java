// Host stand-in: a button; labels, images and vectors are clickable as buttons.
package kd.bos.form.control;

public class Button extends TextControl {
}
