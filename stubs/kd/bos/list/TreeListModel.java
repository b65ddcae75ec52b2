// Host stand-in: the model of a tree list's tree: its root, the current node and, for a tree of
// groups, the entity of the groups (the type of the list entity's "group" field in the form file).
package kd.bos.list;

import java.util.ArrayList;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class TreeListModel implements kd.bos.entity.datamodel.ITreeModel {
    public static final String ROOT_ID = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
    private final String groupEntity;
    private TreeNode root;
    private Object currentNodeId;

    public TreeListModel(String groupEntity) {
        this.groupEntity = groupEntity;
    }

    public String getGroupEntity() { return groupEntity; }

    public TreeNode createRootNode() {
        TreeNode node = new TreeNode("", ROOT_ID, "All");
        node.setChildren(new ArrayList<>());
        return node;
    }

    public TreeNode getRoot() { return root; }
    public void setRoot(TreeNode root) { this.root = root; }
    public Object getCurrentNodeId() { return currentNodeId; }
    public void setCurrentNodeId(Object id) { this.currentNodeId = id; }

    /** Deletes the groups from the store. */
    public IOperationResult deleteGroup(Object[] ids) {
        OperationResult result = new OperationResult();
        for (Object id : ids) {
            if (ORM.create().delete(groupEntity, new QFilter[]{new QFilter("id", "=", id)}) > 0) result.getSuccessPkIds().add(id);
        }
        return result;
    }

    /** Removes a node from the tree. */
    public void deleteNode(TreeNode node, boolean refresh) {
        TreeNode parent = root == null ? null : root.getTreeNode(node.getParentid());
        if (parent != null && parent.getChildren() != null) parent.getChildren().remove(node);
    }
}
