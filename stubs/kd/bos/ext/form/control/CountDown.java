// Host stand-in: a countdown control; the runner's `countdown <key>` is its end.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;
import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.control.Control;

public class CountDown extends Control {
    private final List<CountDownListener> listeners = listeners();

    public void addCountDownListener(CountDownListener l) { listeners.add(l); }

    public void setDuration(int seconds) { print("duration " + seconds); }

    /** The count reaches zero, as the browser reports it. */
    public void end() {
        CountDownEvent e = new CountDownEvent(this);
        for (CountDownListener l : new ArrayList<>(listeners)) l.onCountDownEnd(e);
    }
}
