// Host stand-in: what a list is opened with: the entity of its rows and its filters.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean multiSelect;
    private boolean lookUp;
    private Object selectedRow;
    private Object[] selectedRows;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    /** A list opens in the host's list form unless another is named. */
    public ListShowParameter() {
        setFormId("bos_list");
    }

    public String getBillFormId() { return billFormId; }
    public void setBillFormId(String billFormId) { this.billFormId = billFormId; }
    public boolean isMultiSelect() { return multiSelect; }
    public void setMultiSelect(boolean multiSelect) { this.multiSelect = multiSelect; }
    public boolean isLookUp() { return lookUp; }
    public void setLookUp(boolean lookUp) { this.lookUp = lookUp; }

    /** The row shown selected when the list opens. */
    public void setSelectedRow(Object pk) { this.selectedRow = pk; }

    /** The rows shown selected when the list opens. */
    public void setSelectedRows(Object[] pks) { this.selectedRows = pks; }

    public ListFilterParameter getListFilterParameter() { return listFilterParameter; }
    public void setListFilterParameter(ListFilterParameter p) { this.listFilterParameter = p; }

    /** How the browser draws the pick list (list, tree, ...); nothing to keep here. */
    public void setF7Style(int f7Style) { }
}
