// Host stand-in: the base of list plugins.
package kd.bos.list.plugin;

import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.events.SetFilterEvent;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return ((kd.bos.list.IListView) getView()).getSelectedRows();
    }

    public void setFilter(SetFilterEvent e) { }
    public void beforeShowBill(kd.bos.list.events.BeforeShowBillFormEvent e) { }
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent e) { }
}
