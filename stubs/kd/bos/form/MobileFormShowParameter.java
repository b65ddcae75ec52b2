// Host stand-in: what a mobile form is opened with; the view of a mobile form is a MobileFormView.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
