// Host stand-in: a tree menu (an app's navigation menu): a tree that marks the menus it is given,
// and whose node clicks (the runner's `node`) reach its menu click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.control.events.TreeMenuClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeMenu extends TreeView {
    private final List<TreeMenuClickListener> menuClickListeners = listeners();
    private List<String> marked = new ArrayList<>();

    public void addTreeMenuClickListener(TreeMenuClickListener l) {
        if (!menuClickListeners.contains(l)) menuClickListeners.add(l);
    }

    public void setTreeMenusMarked(List<String> menuIds) {
        marked = new ArrayList<>(menuIds);
        print("marked " + marked);
    }

    @Override
    public void treeNodeClick(String parentId, String nodeId) {
        super.treeNodeClick(parentId, nodeId);
        TreeNodeEvent e = new TreeNodeEvent(this, parentId, nodeId);
        for (TreeMenuClickListener l : new ArrayList<>(menuClickListeners)) l.treeMenuClick(e);
    }

    @Override public String state() { return super.state() + " marked " + marked; }
}
