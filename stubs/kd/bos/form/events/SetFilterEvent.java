// Host stand-in: a list asks its plugins for the filters and order of its rows.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;
import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {
    private List<QFilter> qFilters;
    private String orderBy;

    public SetFilterEvent(Object source, List<QFilter> filters) {
        super(source);
        this.qFilters = filters;
    }

    public List<QFilter> getQFilters() { return qFilters; }
    public void setQFilters(List<QFilter> filters) { this.qFilters = filters; }
    public void addCustomQFilter(QFilter filter) { qFilters.add(filter); }
    public String getOrderBy() { return orderBy; }

    /** The host's own filters on basedata (status, control); none are kept here. */
    public void setBasedataCoreQFilters(List<QFilter> filters) { }
    public void setOrderBy(String orderBy) { this.orderBy = orderBy; }
}
