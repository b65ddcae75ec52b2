/*
 * A tree list view for portal scheme groups that removes the node with this fixed id from every
 * child list the base view returns, so that group is never shown under any parent.
 */
package kd.bos.portal.pluginnew;

import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.list.TreeListView;

/**
 * 门户方案分组树：不显示默认分组
 */
public class PortalSchemeGroupTreeListView extends TreeListView {

    private static final String DEFAULT_GROUP_ID = "641718110033824768";

    @Override
    public List<TreeNode> getChildNodes(String parentId) {
        List<TreeNode> nodes = super.getChildNodes(parentId);
        // The list from the base class is filtered in place before it is returned.
        nodes.removeIf(node -> DEFAULT_GROUP_ID.equals(node.getId()));
        return nodes;
    }
}
