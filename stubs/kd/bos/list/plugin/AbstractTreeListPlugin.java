// Host stand-in: the base of tree list plugins. Once the list's data is new, the host builds the
// tree: the plugins give the view of the tree (createTreeListView), build its root
// (initializeTree) and set its toolbar; the root is shown in the tree control "treeview". A click
// on a node asks for the node's filter (buildTreeListFilter) and shows the rows that pass it; the
// list opens with the rows of the current node.
package kd.bos.list.plugin;

import java.util.EventObject;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.TreeListModel;
import kd.bos.list.TreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.orm.query.QFilter;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin implements TreeNodeClickListener {
    private TreeListModel treeModel;
    private TreeListView treeListView;

    public TreeListModel getTreeModel() {
        if (treeModel == null) {
            String group = ((AbstractListView) getView()).getMeta().fieldType("group");
            treeModel = new TreeListModel(group == null ? null : group.substring(group.indexOf(':') + 1));
        }
        return treeModel;
    }

    @Override
    public void registerListener(EventObject e) {
        TreeView tree = getControl("treeview");
        if (tree != null) tree.addTreeNodeClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        CreateTreeListViewEvent create = new CreateTreeListViewEvent(this);
        createTreeListView(create);
        treeListView = create.getView();
        treeListView.bind(this);
        initializeTree(e);
        initTreeToolbar(e);
        TreeView tree = getControl("treeview");
        if (tree != null && getTreeModel().getRoot() != null) tree.addNode(getTreeModel().getRoot());
        Object current = getTreeModel().getCurrentNodeId();
        if (current != null) ((AbstractListView) getView()).setTreeFilters(nodeFilters(current));
    }

    /** The view of the tree, once the tree is built. */
    protected TreeListView getTreeListView() { return treeListView; }

    public void createTreeListView(CreateTreeListViewEvent e) {
        e.setView(new TreeListView());
    }

    public void initializeTree(EventObject e) { }
    public void initTreeToolbar(EventObject e) { }
    public void refreshNode(RefreshNodeEvent e) { }
    public void buildTreeListFilter(BuildTreeListFilterEvent e) { }
    public void treeToolbarClick(EventObject e) { }

    /** A node is clicked: it becomes the current node and the list shows the rows under it. */
    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        getTreeModel().setCurrentNodeId(e.getNodeId());
        ((AbstractListView) getView()).setTreeFilters(nodeFilters(e.getNodeId()));
        ((AbstractListView) getView()).refresh();
    }

    /** The filters of the rows under a node. */
    protected QFilter[] nodeFilters(Object nodeId) {
        BuildTreeListFilterEvent filter = new BuildTreeListFilterEvent(this, nodeId);
        buildTreeListFilter(filter);
        return filter.getQFilters().toArray(new QFilter[0]);
    }
}
