// Host stand-in: the grid of a list: the rows a person selected there.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private final java.util.List<kd.bos.list.events.ListRowClickListener> rowClickListeners = listeners();

    public void addListRowClickListener(kd.bos.list.events.ListRowClickListener l) { rowClickListeners.add(l); }
    public java.util.List<kd.bos.list.events.ListRowClickListener> getListRowClickListeners() { return rowClickListeners; }

    public ListSelectedRowCollection getSelectedRows() {
        return ((IListView) view).getSelectedRows();
    }

    public void clearSelection() {
        ((IListView) view).clearSelection();
    }

    public void refresh() {
        ((IListView) view).refresh();
    }
}
