// Host stand-in: hears a control's response to the browser.
package kd.bos.form.control.events;

public interface ResponseListener {
}
