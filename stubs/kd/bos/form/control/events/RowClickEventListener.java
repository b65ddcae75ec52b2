// Host stand-in: hears clicks on the rows of an entry grid (no member of it is used here).
package kd.bos.form.control.events;

public interface RowClickEventListener {
}
