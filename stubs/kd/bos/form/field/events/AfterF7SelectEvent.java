// Host stand-in: a value was picked in a basedata field; the source is the field's control.
package kd.bos.form.field.events;

import java.util.EventObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class AfterF7SelectEvent extends EventObject {
    private final ListSelectedRowCollection selectedRows;

    public AfterF7SelectEvent(Object source, ListSelectedRowCollection selectedRows) {
        super(source);
        this.selectedRows = selectedRows;
    }

    public ListSelectedRowCollection getListSelectedRowCollection() { return selectedRows; }
}
