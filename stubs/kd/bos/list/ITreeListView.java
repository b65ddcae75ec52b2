// Host stand-in: the view of a tree list, as its plugins see it: the tree control and the tree model.
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.TreeView;

public interface ITreeListView extends IListView {
    TreeView getTreeView();
    ITreeModel getTreeModel();
}
