// Host stand-in: a search in the org tree of a tree list: the first org of the range whose name or
// number holds the text gets the focus (and is clicked) where the tree shows it.
package kd.bos.org.utils;

import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.org.model.OrgTreeSearchParam;
import kd.bos.orm.ORM;

public class OrgTreeUtils {
    public static void searchFromLazyOrgTree(OrgTreeSearchParam param) {
        TreeView tree = param.getView().getControl("treeview");
        for (DynamicObject org : ORM.create().load("bos_org", null, null, -1)) {
            String text = org.getString("name") + " " + org.getString("number");
            TreeNode node = tree.findNode(String.valueOf(org.getPkValue()));
            if (!text.contains(param.getSearchText()) || node == null) continue;
            tree.focusNode(node);
            if (param.isClickNode()) tree.treeNodeClick(node.getParentid(), node.getId());
            return;
        }
        param.getView().showTipNotification(BaseMessage.getMessage("M00030"));
    }
}
