// Host stand-in: the grid of an entry: the rows a person selected.
package kd.bos.form.control;

import java.util.Arrays;

public class EntryGrid extends Control {
    private int[] selectedRows = new int[0];

    /** Selects rows, as the code or a person does; the focus row is not tracked here. */
    public void selectRows(int[] rows, int focusRow) {
        selectedRows = rows.clone();
        print("selected " + Arrays.toString(selectedRows));
    }

    private final java.util.List<kd.bos.form.control.events.RowClickEventListener> rowClickListeners = new java.util.ArrayList<>();

    public void addRowClickListener(kd.bos.form.control.events.RowClickEventListener l) { rowClickListeners.add(l); }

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
