// Host stand-in: a tree list asks its plugins for the view of its tree; the last one set is used.
package kd.bos.list.events;

import java.util.EventObject;
import kd.bos.list.TreeListView;

public class CreateTreeListViewEvent extends EventObject {
    private TreeListView view;

    public CreateTreeListViewEvent(Object source) {
        super(source);
    }

    public TreeListView getView() { return view; }
    public void setView(TreeListView view) { this.view = view; }
}
