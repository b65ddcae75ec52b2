/*
 * Mutable bean for one custom page-help menu entry, holding a key, a display name and an icon. The
 * plain getters and setters do no checks, so any field stays null until it is set.
 */
package kd.bos.portal.service.bo;

/**
 * 页面帮助自定义菜单
 */
public class PageHelpCustomMenu {

    private String key;
    private String name;
    private String icon;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
