// Host stand-in: a tab container: its pages and the active one.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.control.Control;

public class Tab extends Container {
    private final List<Control> items = new ArrayList<>();
    private String currentTab;
    private final List<kd.bos.form.control.events.TabSelectListener> tabSelectListeners = new ArrayList<>();

    public void addTabSelectListener(kd.bos.form.control.events.TabSelectListener listener) { tabSelectListeners.add(listener); }

    /** A person selects a page: it becomes the active one and the listeners hear it. */
    public void select(String pageKey) {
        currentTab = pageKey;
        for (kd.bos.form.control.events.TabSelectListener l : new ArrayList<>(tabSelectListeners)) {
            l.tabSelected(new kd.bos.form.control.events.TabSelectEvent(this, pageKey));
        }
    }

    public List<Control> getItems() { return items; }

    public void activeTab(String pageKey) {
        currentTab = pageKey;
        print("active " + pageKey);
    }

    public String getCurrentTab() { return currentTab; }

    @Override public String state() { return currentTab == null ? null : "active " + currentTab; }
}
