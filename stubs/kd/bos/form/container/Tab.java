// Host stand-in: a tab container: its pages (the form file lists them under "tabs"; the first one is
// active at first), the active one, and the listeners of selected, closed and reopened pages; a page
// that a person selects (the runner's `tab <key> <page>`) reaches the tab select listeners.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.alibaba.fastjson.JSON;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabCloseListener;
import kd.bos.form.control.events.TabOperationListener;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {
    private String currentTab;
    private final List<TabSelectListener> selectListeners = listeners();
    private final List<TabCloseListener> closeListeners = listeners();
    private final List<TabOperationListener> reOpenListeners = listeners();

    private List<String> pages() {
        return view instanceof kd.bos.mvc.form.FormView ? ((kd.bos.mvc.form.FormView) view).getMeta().tabs.get(key) : null;
    }

    public List<Control> getItems() {
        if (items.isEmpty() && pages() != null) {
            for (String page : pages()) items.add(view.getControl(page));
        }
        return items;
    }

    public void addTabSelectListener(TabSelectListener l) {
        if (!selectListeners.contains(l)) selectListeners.add(l);
    }

    public void addTabCloseListener(TabCloseListener l) { closeListeners.add(l); }
    public void addTabReOpenListener(TabOperationListener l) { reOpenListeners.add(l); }
    public List<TabCloseListener> getTabCloseListeners() { return closeListeners; }
    public List<TabOperationListener> getTabReOpenListeners() { return reOpenListeners; }

    /** A person selects a page. */
    public void select(String pageKey) {
        activeTab(pageKey);
        kd.bos.form.control.events.TabSelectEvent e = new kd.bos.form.control.events.TabSelectEvent(this, pageKey);
        for (TabSelectListener l : new ArrayList<>(selectListeners)) l.tabSelected(e);
    }

    /** Marks opened pages as pinned (or not) in the tab strip. */
    public void setHomePageTabFixed(List<Map<String, Object>> pages) {
        print("fixed " + JSON.toJSONString(pages));
    }

    public void activeTab(String pageKey) {
        currentTab = pageKey;
        print("active " + pageKey);
    }

    public String getCurrentTab() {
        return currentTab != null || pages() == null ? currentTab : pages().get(0);
    }

    @Override public String state() { return currentTab == null ? null : "active " + currentTab; }
}
