// Host stand-in: the base of tree list plugins: the tree list view (kd.bos.mvc.list.TreeListView)
// and its tree model, and the tree events that the view sends: the view of the tree
// (createTreeListView), its root (initializeTree), its toolbar, a node's children (refreshNode) and
// the filter of the rows under a node (buildTreeListFilter). The view itself makes a clicked node the
// current one and shows its rows.
package kd.bos.list.plugin;

import java.util.EventObject;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.TreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.CreateTreeListViewEvent;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin implements TreeNodeClickListener {
    protected ITreeListView treeListView;

    @Override
    public void setView(IFormView view) {
        super.setView(view);
        if (view instanceof ITreeListView) treeListView = (ITreeListView) view;
    }

    public ITreeListView getTreeListView() { return treeListView; }
    public ITreeModel getTreeModel() { return treeListView.getTreeModel(); }

    public void createTreeListView(CreateTreeListViewEvent e) {
        e.setView(new TreeListView());
    }

    public void initializeTree(EventObject e) { }
    public void initTreeToolbar(EventObject e) { }
    public void refreshNode(RefreshNodeEvent e) { }
    public void buildTreeListFilter(BuildTreeListFilterEvent e) { }
    public void treeToolbarClick(EventObject e) { }

    @Override
    public void treeNodeClick(TreeNodeEvent e) { }
}
