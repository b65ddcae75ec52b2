// Host stand-in: a tab container: its pages and the active one (at first the first page that the form
// file lists under "tabs"); a page that a person selects (the runner's `tab <key> <page>`) reaches the
// tab select listeners.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

public class Tab extends Container {
    private String currentTab;
    private final List<kd.bos.form.control.events.TabSelectListener> tabSelectListeners = new ArrayList<>();

    public void addTabSelectListener(kd.bos.form.control.events.TabSelectListener l) {
        if (!tabSelectListeners.contains(l)) tabSelectListeners.add(l);
    }

    /** A person selects a page. */
    public void select(String pageKey) {
        activeTab(pageKey);
        kd.bos.form.control.events.TabSelectEvent e = new kd.bos.form.control.events.TabSelectEvent(this, pageKey);
        for (kd.bos.form.control.events.TabSelectListener l : new ArrayList<>(tabSelectListeners)) l.tabSelected(e);
    }

    public void activeTab(String pageKey) {
        currentTab = pageKey;
        print("active " + pageKey);
    }

    public String getCurrentTab() {
        List<String> pages = view instanceof kd.bos.mvc.form.FormView ? ((kd.bos.mvc.form.FormView) view).getMeta().tabs.get(key) : null;
        return currentTab != null || pages == null ? currentTab : pages.get(0);
    }

    @Override public String state() { return currentTab == null ? null : "active " + currentTab; }
}
