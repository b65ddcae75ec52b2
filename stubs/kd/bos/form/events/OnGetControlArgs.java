// Host stand-in: a control that the form's file does not declare is asked of the plugins by its key.
package kd.bos.form.events;

import java.util.EventObject;
import kd.bos.form.control.Control;

public class OnGetControlArgs extends EventObject {
    private final String key;
    private Control control;

    public OnGetControlArgs(Object source, String key) {
        super(source);
        this.key = key;
    }

    public String getKey() { return key; }
    public Control getControl() { return control; }
    public void setControl(Control control) { this.control = control; }
}
