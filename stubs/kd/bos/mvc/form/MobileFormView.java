// Host stand-in: the view of a mobile form (type "mobile" in its form file); it behaves as a form view.
package kd.bos.mvc.form;

import kd.bos.form.FormShowParameter;

public class MobileFormView extends FormView {
    public MobileFormView(FormShowParameter param, FormMeta meta) {
        super(param, meta);
    }
}
