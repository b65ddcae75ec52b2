// Host stand-in: the view of a tree list (form file type "treelist"): a tree (control "treeview")
// beside the list. Its plugins give the view of the tree (createTreeListView) each time they are made;
// before its data they build its root (initializeTree, shown in the tree) and its toolbar. A click on a node makes it the current
// node, whose filters (the plugins' buildTreeListFilter) select the rows; a node asked for its
// children gets them from the plugins' refreshNode. For a tree of groups, the groups' entity is the
// type of the form's "group" field.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ITreeListView;
import kd.bos.list.TreeListModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.form.FormMeta;
import kd.bos.orm.query.QFilter;

public class TreeListView extends ListView implements ITreeListView {
    private final TreeListModel treeModel;
    private kd.bos.list.TreeListView tree;

    public TreeListView(FormShowParameter param, FormMeta meta) {
        super(param, meta);
        String group = meta.fieldType("group");
        treeModel = new TreeListModel(group == null ? null : group.substring(group.indexOf(':') + 1));
    }

    public TreeView getTreeView() { return getControl("treeview"); }
    public TreeListModel getTreeModel() { return treeModel; }

    /** The tree part that the plugins' createTreeListView gave. */
    public kd.bos.list.TreeListView getTree() { return tree; }

    private List<AbstractTreeListPlugin> treePlugins() {
        List<AbstractTreeListPlugin> list = new ArrayList<>();
        for (AbstractFormPlugin p : plugins) if (p instanceof AbstractTreeListPlugin) list.add((AbstractTreeListPlugin) p);
        return list;
    }

    @Override
    protected void beforeData() {
        EventObject e = new EventObject(this);
        treePlugins().forEach(p -> p.initializeTree(e));
        treePlugins().forEach(p -> p.initTreeToolbar(e));
        if (treeModel.getRoot() != null) getTreeView().addNode(treeModel.getRoot());
    }

    /** The plugins give the view of the tree, each time they are made; the tree and its toolbar hear them. */
    @Override
    protected void wire() {
        CreateTreeListViewEvent create = new CreateTreeListViewEvent(this);
        treePlugins().forEach(p -> p.createTreeListView(create));
        tree = create.getView();
        if (tree != null && !treePlugins().isEmpty()) tree.bind(treePlugins().get(0));
        TreeView treeView = getTreeView();
        treeView.addTreeNodeClickListener(new TreeNodeClickListener() {
            public void treeNodeClick(TreeNodeEvent e) {
                treeModel.setCurrentNodeId(e.getNodeId());
                refresh();
            }
        });
        for (AbstractFormPlugin p : plugins) if (p instanceof TreeNodeClickListener) treeView.addTreeNodeClickListener((TreeNodeClickListener) p);
        super.wire();
    }

    @Override
    protected void addViewFilters(List<QFilter> filters) {
        if (treeModel.getCurrentNodeId() == null) return;
        BuildTreeListFilterEvent e = new BuildTreeListFilterEvent(this, treeModel.getCurrentNodeId());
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
