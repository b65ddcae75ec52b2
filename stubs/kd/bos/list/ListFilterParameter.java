// Host stand-in: the filters that a list applies to its rows.
package kd.bos.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import kd.bos.orm.query.QFilter;

public class ListFilterParameter implements Serializable {
    private List<QFilter> qFilters = new ArrayList<>();
    private String orderBy;

    public ListFilterParameter() {
    }

    public ListFilterParameter(List<QFilter> filters, String orderBy) {
        this.qFilters = filters;
        this.orderBy = orderBy;
    }

    public List<QFilter> getQFilters() { return qFilters; }
    public void setQFilters(List<QFilter> filters) { this.qFilters = filters; }
    public void setFilter(QFilter filter) { qFilters.add(filter); }

    /** A filter given as text: "property cp value". */
    public void setQFilter(String filter) {
        if (filter == null || filter.trim().isEmpty()) return;
        String[] p = filter.trim().split("\\s+", 3);
        qFilters.add(new QFilter(p[0], p[1], p.length > 2 ? p[2] : null));
    }
    public String getOrderBy() { return orderBy; }
    public void setOrderBy(String orderBy) { this.orderBy = orderBy; }
}
