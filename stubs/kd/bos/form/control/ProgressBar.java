// Host stand-in: a progress bar; the runner's `progress <key>` is one tick.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {
    private final List<ProgresssListener> listeners = listeners();

    public void addProgressListener(ProgresssListener l) { listeners.add(l); }

    public void start() { print("started"); }
    public void stop() { print("stopped"); }

    /** One tick, as the browser sends it. */
    public void tick() {
        ProgressEvent e = new ProgressEvent(this);
        for (ProgresssListener l : new ArrayList<>(listeners)) l.onProgress(e);
    }
}
