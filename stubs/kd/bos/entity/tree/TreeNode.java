// Host stand-in: a node of a tree control.
package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TreeNode implements Serializable {
    private String parentid;
    private String id;
    private String text;
    private String longText;
    private String longNumber;
    private Object data;
    private boolean isOpened;
    private boolean expend;
    private List<TreeNode> children;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public TreeNode(String parentid, String id, String text, Object data) {
        this(parentid, id, text);
        if (data instanceof Boolean) {
            this.children = (Boolean) data ? new ArrayList<>() : null;
        } else {
            this.data = data;
        }
    }

    public String getParentid() { return parentid; }
    public void setParentid(String parentid) { this.parentid = parentid; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getLongText() { return longText; }
    public void setLongText(String longText) { this.longText = longText; }
    public String getLongNumber() { return longNumber; }
    public void setLongNumber(String longNumber) { this.longNumber = longNumber; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
    public boolean getIsOpened() { return isOpened; }
    public void setIsOpened(boolean opened) { this.isOpened = opened; }
    public boolean isExpend() { return expend; }
    public void setExpend(boolean expend) { this.expend = expend; }
    public List<TreeNode> getChildren() { return children; }
    public void setChildren(List<TreeNode> children) { this.children = children; }

    public void addChild(TreeNode child) {
        if (children == null) children = new ArrayList<>();
        children.add(child);
    }

    public void addChildren(List<TreeNode> nodes) {
        if (children == null) children = new ArrayList<>();
        children.addAll(nodes);
    }

    /** The node with the id in this subtree, or null. */
    public TreeNode getTreeNode(String nodeId) {
        return getTreeNode(nodeId, Integer.MAX_VALUE);
    }

    public TreeNode getTreeNode(String nodeId, int depth) {
        if (nodeId == null) return null;
        if (nodeId.equals(id)) return this;
        if (children == null || depth <= 0) return null;
        for (TreeNode c : children) {
            TreeNode found = c.getTreeNode(nodeId, depth - 1);
            if (found != null) return found;
        }
        return null;
    }

    @Override public String toString() { return id + ":" + text; }
}
