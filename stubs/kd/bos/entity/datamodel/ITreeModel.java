// Host stand-in: the model of a tree list: its root node and the node whose rows the list shows.
package kd.bos.entity.datamodel;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {
    TreeNode getRoot();
    void setRoot(TreeNode root);
    Object getCurrentNodeId();
    void setCurrentNodeId(Object nodeId);
}
