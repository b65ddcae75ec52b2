// Host stand-in: the view of a tree list: a tree (control "treeview") beside the list. Its plugins
// build the tree when it opens; a click on a node makes it the current node, whose filters (from the
// plugins' buildTreeListFilter) select the rows; a node asked for its children gets them from the
// plugins' refreshNode.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.form.FormMeta;
import kd.bos.orm.query.QFilter;

public class TreeListView extends ListView implements ITreeListView {
    private TreeNode root;
    private Object currentNodeId;

    private final ITreeModel treeModel = new ITreeModel() {
        public TreeNode getRoot() { return root; }
        public void setRoot(TreeNode node) { root = node; }
        public Object getCurrentNodeId() { return currentNodeId; }
        public void setCurrentNodeId(Object nodeId) { currentNodeId = nodeId; }
    };

    public TreeListView(FormShowParameter param, FormMeta meta) {
        super(param, meta);
    }

    public TreeView getTreeView() { return getControl("treeview"); }
    public ITreeModel getTreeModel() { return treeModel; }

    private List<AbstractTreeListPlugin> treePlugins() {
        List<AbstractTreeListPlugin> list = new ArrayList<>();
        for (AbstractFormPlugin p : plugins) if (p instanceof AbstractTreeListPlugin) list.add((AbstractTreeListPlugin) p);
        return list;
    }

    @Override
    protected void afterOpen() {
        TreeView tree = getTreeView();
        tree.addTreeNodeClickListener(new TreeNodeClickListener() {
            public void treeNodeClick(TreeNodeEvent e) {
                currentNodeId = e.getNodeId();
                refresh();
            }
        });
        for (AbstractFormPlugin p : plugins) if (p instanceof TreeNodeClickListener) tree.addTreeNodeClickListener((TreeNodeClickListener) p);
        EventObject e = new EventObject(this);
        treePlugins().forEach(p -> p.initializeTree(e));
        super.afterOpen();
    }

    @Override
    protected void addViewFilters(List<QFilter> filters) {
        if (currentNodeId == null) return;
        BuildTreeListFilterEvent e = new BuildTreeListFilterEvent(this, currentNodeId);
        treePlugins().forEach(p -> p.buildTreeListFilter(e));
        filters.addAll(e.getQFilters());
    }

    /** The tree asks for a node's children: the plugins give them, and the node shows them. */
    public void refreshNode(String nodeId) {
        RefreshNodeEvent e = new RefreshNodeEvent(getTreeView(), nodeId);
        treePlugins().forEach(p -> p.refreshNode(e));
        TreeNode node = getTreeView().findNode(nodeId);
        if (e.getChildNodes() == null || node == null) return;
        node.setChildren(new ArrayList<>(e.getChildNodes()));
        print("control: treeview children of " + nodeId + " " + e.getChildNodes());
    }
}
