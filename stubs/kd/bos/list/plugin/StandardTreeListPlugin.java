// Host stand-in: the base of a tree list whose tree holds the groups of its rows. The root's
// children are the stored groups; a click on a node shows the rows that pass nodeClickFilter. The
// tree's buttons btnnew, btnedit and btndel open a new group, open the current group, and ask to
// delete the current group (confirm "group_bar_del", answered to the plugin).
package kd.bos.list.plugin;

import java.util.EventObject;
import kd.bos.bill.BillShowParameter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.orm.query.QFilter;

public abstract class StandardTreeListPlugin extends AbstractTreeListPlugin {
    private static final String[] TREE_BUTTONS = {"btnnew", "btnedit", "btndel"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        for (String key : TREE_BUTTONS) {
            Control button = getControl(key);
            if (button != null) button.addClickListener(new ClickListener() {
                @Override
                public void click(EventObject evt) {
                    treeToolbarClick(evt);
                }
            });
        }
    }

    @Override
    public void initializeTree(EventObject e) {
        TreeNode root = getTreeModel().createRootNode();
        root.addChildren(tree().getChildNodes(root.getId()));
        getTreeModel().setRoot(root);
        getTreeModel().setCurrentNodeId(root.getId());
    }

    /** The children of a node are the stored groups under it. */
    @Override
    public void refreshNode(kd.bos.form.control.events.RefreshNodeEvent e) {
        e.setChildNodes(tree().getChildNodes(String.valueOf(e.getNodeId())));
    }

    /** The tree part that createTreeListView gave. */
    private kd.bos.list.TreeListView tree() {
        return ((kd.bos.mvc.list.TreeListView) getView()).getTree();
    }

    protected QFilter nodeClickFilter() {
        return null;
    }

    @Override
    public void buildTreeListFilter(kd.bos.list.events.BuildTreeListFilterEvent e) {
        QFilter filter = nodeClickFilter();
        if (filter != null) e.addQFilter(filter);
    }

    @Override
    public void treeToolbarClick(EventObject e) {
        String key = ((Control) e.getSource()).getKey();
        Object current = getTreeModel().getCurrentNodeId();
        if ("btndel".equals(key)) {
            getView().showConfirm("Delete the group?", MessageBoxOptions.OKCancel, new ConfirmCallBackListener("group_bar_del", this));
            return;
        }
        BillShowParameter p = new BillShowParameter();
        p.setFormId(((kd.bos.list.TreeListModel) getTreeModel()).getGroupEntity());
        if ("btnedit".equals(key)) p.setPkId(current);
        getView().showForm(p);
    }
}
