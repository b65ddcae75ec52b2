// Host stand-in: a basedata field; keeps its F7 listeners and the filter of its pick list.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = listeners();
    private final List<AfterF7SelectListener> afterF7SelectListeners = listeners();
    private List<QFilter> qFilters = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener l) { beforeF7SelectListeners.add(l); }
    public void addAfterF7SelectListener(AfterF7SelectListener l) { afterF7SelectListeners.add(l); }
    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() { return beforeF7SelectListeners; }
    public List<AfterF7SelectListener> getAfterF7SelectListeners() { return afterF7SelectListeners; }

    public void setQFilter(QFilter filter) {
        qFilters = new ArrayList<>();
        qFilters.add(filter);
    }

    public void setQFilters(List<QFilter> filters) { qFilters = new ArrayList<>(filters); }
    public List<QFilter> getQFilters() { return qFilters; }
}
