// Host stand-in: a code editor; holds its text.
package kd.bos.form.control;

public class CodeEdit extends TextControl {
}
