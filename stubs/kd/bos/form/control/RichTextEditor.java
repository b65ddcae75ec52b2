// Host stand-in: a rich text editor; holds its text.
package kd.bos.form.control;

public class RichTextEditor extends TextControl {
}
