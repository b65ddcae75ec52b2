// Host stand-in: hears tab pages closed.
package kd.bos.form.control.events;

public interface TabCloseListener {
    void tabClose(TabCloseEvent evt);
}
