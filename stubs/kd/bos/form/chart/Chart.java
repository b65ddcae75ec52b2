// Host stand-in: a chart control. A click on a point (the runner's `point <key> <name>`) reaches the
// click listeners as a ChartClickEvent.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.EventObject;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.control.events.ClickListener;

public class Chart extends Control {
    public void clickPoint(String name) {
        EventObject e = new ChartClickEvent(this, name);
        for (ClickListener l : new ArrayList<>(clickListeners)) l.click(e);
    }
}
