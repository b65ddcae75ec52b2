// Host stand-in: hears a closed tab page reopened.
package kd.bos.form.control.events;

public interface TabOperationListener {
    void tabReOpen(TabOperationEvent evt);
}
