// Host stand-in: a control of a view, by key; keeps its listeners (until the next request) and prints
// what is set on it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {
    protected String key;
    protected IFormView view;
    private final List<List<?>> listenerLists = new ArrayList<>();
    protected final List<ClickListener> clickListeners = listeners();

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public IFormView getView() { return view; }
    public void setView(IFormView view) { this.view = view; }

    public void addClickListener(ClickListener listener) {
        if (!clickListeners.contains(listener)) clickListeners.add(listener);
    }

    public List<ClickListener> getClickListeners() { return clickListeners; }

    /** A list of the listeners that plugins add; a new request empties it, as the host makes its plugins anew. */
    protected final <T> List<T> listeners() {
        List<T> list = new ArrayList<>();
        listenerLists.add(list);
        return list;
    }

    public void clearListeners() {
        listenerLists.forEach(List::clear);
    }

    /** Prints one effect set on this control. */
    protected void print(String what) {
        host.Host.print("control: " + key + " " + what);
    }

    /** The state the runner's show command prints; null for none. */
    public String state() { return null; }
}
