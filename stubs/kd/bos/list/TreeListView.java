// Host stand-in: the tree part of a tree list: the tree control "treeview" showing the model's
// nodes. For a tree of groups, a node's children are the stored groups whose "parent" is it.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.ORM;

public class TreeListView {
    private AbstractTreeListPlugin plugin;

    public void bind(AbstractTreeListPlugin plugin) {
        this.plugin = plugin;
    }

    public TreeNode getRoot() { return plugin.getTreeModel().getRoot(); }

    public TreeView getTreeView() { return plugin.getView().getControl("treeview"); }

    /** Focuses the model's current node in the tree control. */
    public void setFocusNode() {
        Object id = plugin.getTreeModel().getCurrentNodeId();
        TreeNode node = getRoot() == null || id == null ? null : getRoot().getTreeNode(id.toString());
        if (node != null) getTreeView().focusNode(node);
    }

    /** Asks the plugin for the children of a node again and shows them. */
    public void refreshTreeNode(String id) {
        TreeNode node = getRoot() == null ? null : getRoot().getTreeNode(id);
        if (node == null) return;
        RefreshNodeEvent e = new RefreshNodeEvent(getTreeView(), id);
        plugin.refreshNode(e);
        if (e.getChildNodes() != null) node.setChildren(e.getChildNodes());
        getTreeView().updateNode(node);
    }

    /** The stored groups under a node (under the root: the groups without a parent). */
    public List<TreeNode> getChildNodes(String parentId) {
        List<TreeNode> nodes = new ArrayList<>();
        for (DynamicObject group : ORM.create().load(((TreeListModel) plugin.getTreeModel()).getGroupEntity(), null, "number", -1)) {
            String parent = group.getString("parent");
            if (TreeListModel.ROOT_ID.equals(parentId) ? parent == null || "0".equals(parent) : parentId.equals(parent)) {
                nodes.add(new TreeNode(parentId, group.getString("id"), group.getLocaleString("name").getLocaleValue()));
            }
        }
        return nodes;
    }
}
