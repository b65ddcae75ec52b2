// Host stand-in: a tree control: its nodes, the focused node and its click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    private final List<TreeNodeClickListener> treeNodeClickListeners = listeners();
    private final List<TreeNode> nodes = new ArrayList<>();
    private TreeNode focus;

    public void addTreeNodeClickListener(TreeNodeClickListener l) {
        if (!treeNodeClickListeners.contains(l)) treeNodeClickListeners.add(l);
    }

    public List<TreeNodeClickListener> getTreeNodeClickListeners() { return treeNodeClickListeners; }

    public void addNode(TreeNode node) {
        nodes.add(node);
        print("node " + node);
    }

    public void addNodes(List<TreeNode> list) {
        list.forEach(this::addNode);
    }

    /** The browser redraws a node with its children. */
    public void updateNode(TreeNode node) {
        print("update " + node + " children " + node.getChildren());
    }

    public void deleteAllNodes() {
        nodes.clear();
        focus = null;
        print("nodes cleared");
    }

    public void focusNode(TreeNode node) {
        focus = node;
        print("focus " + node);
    }

    public TreeState getTreeState() { return new TreeState(focus); }

    /** The node with the id among the added nodes and their children. */
    public TreeNode findNode(String id) {
        for (TreeNode n : nodes) {
            TreeNode found = n.getTreeNode(id);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks a node as a person would: it gets the focus and the listeners hear it. */
    public void treeNodeClick(String parentId, String nodeId) {
        TreeNode clicked = findNode(nodeId);
        if (clicked != null) focus = clicked;
        TreeNodeEvent e = new TreeNodeEvent(this, parentId, nodeId);
        for (TreeNodeClickListener l : new ArrayList<>(treeNodeClickListeners)) l.treeNodeClick(e);
    }

    /** The browser asks for a node's children; a tree list's plugins give them. */
    public void queryTreeNodeChildren(String parentId, String nodeId) {
        if (view instanceof kd.bos.mvc.list.TreeListView) ((kd.bos.mvc.list.TreeListView) view).refreshNode(nodeId);
    }

    @Override public String state() { return "nodes " + nodes + (focus == null ? "" : " focus " + focus); }
}
