// Host stand-in: the base of tree list plugins: the tree list view and its tree model, and the tree
// events that the view sends.
package kd.bos.list.plugin;

import java.util.EventObject;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {
    protected ITreeListView treeListView;

    @Override
    public void setView(IFormView view) {
        super.setView(view);
        if (view instanceof ITreeListView) treeListView = (ITreeListView) view;
    }

    public ITreeListView getTreeListView() { return treeListView; }
    public ITreeModel getTreeModel() { return treeListView.getTreeModel(); }

    public void initializeTree(EventObject e) { }
    public void refreshNode(RefreshNodeEvent e) { }
    public void buildTreeListFilter(BuildTreeListFilterEvent e) { }
}
