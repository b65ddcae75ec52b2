// Host stand-in: the model of a tree list: its root node, the node whose rows the list shows, and
// for a tree of groups the groups themselves.
package kd.bos.entity.datamodel;

import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {
    TreeNode createRootNode();
    TreeNode getRoot();
    void setRoot(TreeNode root);
    Object getCurrentNodeId();
    void setCurrentNodeId(Object nodeId);
    IOperationResult deleteGroup(Object[] ids);
    void deleteNode(TreeNode node, boolean refresh);
}
