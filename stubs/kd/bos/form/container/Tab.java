// Host stand-in: a tab container: its pages (the "items" its form declares for it), the active one,
// and the listeners of selected, closed and reopened pages.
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
    private final List<Control> items = new ArrayList<>();
    private String currentTab;
    private final List<TabSelectListener> selectListeners = new ArrayList<>();
    private final List<TabCloseListener> closeListeners = new ArrayList<>();
    private final List<TabOperationListener> reOpenListeners = new ArrayList<>();

    public List<Control> getItems() {
        if (items.isEmpty() && view instanceof kd.bos.mvc.form.FormView) {
            for (String page : ((kd.bos.mvc.form.FormView) view).getMeta().items.getOrDefault(key, List.of())) items.add(view.getControl(page));
        }
        return items;
    }

    public void addTabSelectListener(TabSelectListener l) { selectListeners.add(l); }
    public void addTabCloseListener(TabCloseListener l) { closeListeners.add(l); }
    public void addTabReOpenListener(TabOperationListener l) { reOpenListeners.add(l); }
    public List<TabSelectListener> getTabSelectListeners() { return selectListeners; }
    public List<TabCloseListener> getTabCloseListeners() { return closeListeners; }
    public List<TabOperationListener> getTabReOpenListeners() { return reOpenListeners; }

    /** Marks opened pages as pinned (or not) in the tab strip. */
    public void setHomePageTabFixed(List<Map<String, Object>> pages) {
        print("fixed " + JSON.toJSONString(pages));
    }

    public void activeTab(String pageKey) {
        currentTab = pageKey;
        print("active " + pageKey);
    }

    public String getCurrentTab() { return currentTab; }

    @Override public String state() { return currentTab == null ? null : "active " + currentTab; }
}
