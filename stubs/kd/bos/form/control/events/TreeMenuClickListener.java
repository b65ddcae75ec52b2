// Host stand-in: hears clicks on the nodes of a tree menu.
package kd.bos.form.control.events;

public interface TreeMenuClickListener {
    default void treeMenuClick(TreeNodeEvent evt) { }

    default void treeMenuDoubleClick(TreeNodeEvent evt) { }
}
