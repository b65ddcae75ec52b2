// Host stand-in: a custom list drawn by the browser (the old portal's app list). A click in it reaches
// the listeners as an item click: the action as its operation key, the action's data (JSON) as its
// item key. The runner's `customlist <key> <action> [json]` sends one.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class BizCustomList extends Control {
    private final List<ItemClickListener> listeners = listeners();

    public void addCustomListListener(ItemClickListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void fire(String action, String data) {
        for (ItemClickListener l : new ArrayList<>(listeners)) l.itemClick(new ItemClickEvent(this, data, action));
    }
}
