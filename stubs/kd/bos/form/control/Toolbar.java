// Host stand-in: a toolbar; keeps its item click listeners.
package kd.bos.form.control;

import java.util.List;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    private final List<ItemClickListener> itemClickListeners = listeners();

    public void addItemClickListener(ItemClickListener listener) {
        if (!itemClickListeners.contains(listener)) itemClickListeners.add(listener);
    }

    public List<ItemClickListener> getItemClickListeners() { return itemClickListeners; }
}
