/*
 * Immutable value for one launch node on a quick-launch card. All four fields are set once in the
 * constructor, without null checks, and are only read afterwards.
 */
package kd.bos.portal.dto;

/**
 * 快速发起卡片上的一个发起节点：菜单或网址的标识、名称、描述与图标
 */
public class QuickLaunchCardInfo {

    private final String id;
    private final String name;
    private final String description;
    private final String iconUrl;

    public QuickLaunchCardInfo(String id, String name, String description, String iconUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
