// Host stand-in: a tab container: its pages and the active one.
package kd.bos.form.container;

public class Tab extends Container {
    private String currentTab;

    public void activeTab(String pageKey) {
        currentTab = pageKey;
        print("active " + pageKey);
    }

    public String getCurrentTab() { return currentTab; }

    @Override public String state() { return currentTab == null ? null : "active " + currentTab; }
}
