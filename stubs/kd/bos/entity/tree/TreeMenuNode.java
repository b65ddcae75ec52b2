// Host stand-in: a node of a tree menu control (an app's navigation menu), with its icons; it prints
// with its children.
package kd.bos.entity.tree;

public class TreeMenuNode extends TreeNode {
    private final String icon;
    private final String activeIcon;

    public TreeMenuNode(String parentid, String id, String text, String icon, String activeIcon) {
        super(parentid, id, text);
        this.icon = icon;
        this.activeIcon = activeIcon;
    }

    public String getIcon() { return icon; }
    public String getActiveIcon() { return activeIcon; }

    /** The node with its children, as the menu shows it. */
    @Override public String toString() { return super.toString() + (getChildren() == null ? "" : " " + getChildren()); }
}
