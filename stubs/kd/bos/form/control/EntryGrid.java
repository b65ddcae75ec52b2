// Host stand-in: the grid of an entry: the rows a person selected, the focus row (the entry's
// current row), and the listeners of its link cells.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private int[] selectedRows = new int[0];
    private final List<RowClickEventListener> rowClickListeners = listeners();
    private final List<HyperLinkClickListener> hyperLinkListeners = listeners();

    /** Selects rows, as the code or a person does; the focus row becomes the entry's current row. */
    public void selectRows(int[] rows, int focusRow) {
        selectedRows = rows.clone();
        view.getPageCache().put("$focus." + key, String.valueOf(focusRow));
        print("selected " + Arrays.toString(selectedRows));
    }

    public void clearEntryState() { selectedRows = new int[0]; }

    public kd.bos.entity.datamodel.IDataModel getModel() { return view.getModel(); }

    public void addRowClickListener(RowClickEventListener l) { rowClickListeners.add(l); }

    public void addHyperClickListener(HyperLinkClickListener l) { hyperLinkListeners.add(l); }

    /** A person clicks the link in a cell: the row is selected and focused, then the listeners hear it. */
    public void hyperLinkClick(String field, int row) {
        selectRows(new int[]{row}, row);
        HyperLinkClickEvent e = new HyperLinkClickEvent(this, field, row);
        for (HyperLinkClickListener l : new ArrayList<>(hyperLinkListeners)) l.hyperLinkClick(e);
    }

    public void setPageIndex(int page) {
        print("page " + page);
    }

    public int[] getSelectRows() {
        return selectedRows.clone();
    }

    public EntryState getEntryState() {
        return new EntryState(selectedRows.clone());
    }

    @Override public String state() { return "selected " + Arrays.toString(selectedRows); }

    /** Host stand-in: the grid's state as the browser reports it. */
    public static class EntryState {
        private final int[] selectedRows;

        EntryState(int[] selectedRows) {
            this.selectedRows = selectedRows;
        }

        public int[] getSelectedRows() {
            return selectedRows;
        }
    }
}
