// Host stand-in: the view of a list: the rows of its entity that pass its filters, and the rows that
// a person selected. A pick list (lookup) returns its selection to the parent when it closes.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.FormOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.form.FormMeta;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;

public class AbstractListView extends FormView implements IListView {
    private ListSelectedRowCollection selection = new ListSelectedRowCollection();
    private List<DynamicObject> rows = new ArrayList<>();

    public AbstractListView(FormShowParameter param, FormMeta meta) {
        super(param, meta);
    }

    public String getBillFormId() {
        if (param instanceof ListShowParameter && ((ListShowParameter) param).getBillFormId() != null) {
            return ((ListShowParameter) param).getBillFormId();
        }
        return meta.entityName();
    }

    private boolean isLookUp() {
        return meta.lookup || param instanceof ListShowParameter && ((ListShowParameter) param).isLookUp();
    }

    /** A list's plugins hear its main toolbar. */
    @Override
    protected void wire() {
        Object bar = getControl("toolbarap");
        if (bar instanceof kd.bos.form.control.Toolbar) plugins.forEach(((kd.bos.form.control.Toolbar) bar)::addItemClickListener);
    }

    /** The list shows its rows. */
    @Override
    protected void afterOpen() {
        refresh();
    }

    /** Loads and prints the rows that pass the list's filters and the plugins' setFilter. */
    public void refresh() {
        List<QFilter> filters = new ArrayList<>();
        if (param instanceof ListShowParameter) filters.addAll(((ListShowParameter) param).getListFilterParameter().getQFilters());
        // the filter scheme that it is opened with lets through the rows that the bill count card counts
        filters.addAll(java.util.Arrays.asList(kd.bos.portal.util.BillCountCardUtils.getSchemeFilters(param.getCustomParam("filterSchemeId"))));
        addViewFilters(filters);
        SetFilterEvent e = new SetFilterEvent(this, filters);
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AbstractListPlugin) ((AbstractListPlugin) p).setFilter(e);
        }
        rows = ORM.create().load(FormMeta.load(getBillFormId()).entityName(), e.getQFilters().toArray(new QFilter[0]), e.getOrderBy(), -1);
        print("control: billlistap rows " + rows.size());
        for (int i = 0; i < rows.size(); i++) print("  row " + i + ": " + rows.get(i));
    }

    /** Filters of the view itself, before the plugins' setFilter (a tree list: its current node's). */
    protected void addViewFilters(List<QFilter> filters) {
    }

    /** Selects rows by their index in the list. */
    public void select(int... indexes) {
        selection = new ListSelectedRowCollection();
        for (int i : indexes) {
            DynamicObject d = rows.get(i);
            ListSelectedRow r = new ListSelectedRow(d.getPkValue());
            r.setRowKey(i);
            r.setNumber(d.getString("number"));
            r.setName(d.getString("name"));
            selection.add(r);
        }
        print("control: billlistap selected " + selection);
        if (isLookUp()) setReturnData(selection);
    }

    public ListSelectedRowCollection getSelectedRows() { return selection; }

    /**
     * A person double-clicks a row: the grid's row listeners hear it; a pick list returns the row and
     * closes, any other list shows the row's bill unless a plugin cancels.
     */
    public void openRow(int index) {
        select(index);
        Object grid = getControl("billlistap");
        if (grid instanceof kd.bos.list.BillList) {
            kd.bos.list.events.ListRowClickEvent e = new kd.bos.list.events.ListRowClickEvent(grid, selection.get(0));
            for (kd.bos.list.events.ListRowClickListener l : new ArrayList<>(((kd.bos.list.BillList) grid).getListRowClickListeners())) {
                l.listRowDoubleClick(e);
            }
        }
        if (isLookUp()) {
            close();
            return;
        }
        kd.bos.bill.BillShowParameter p = new kd.bos.bill.BillShowParameter();
        p.setFormId(getBillFormId());
        p.setPkId(rows.get(index).getPkValue());
        kd.bos.list.events.BeforeShowBillFormEvent e = new kd.bos.list.events.BeforeShowBillFormEvent(this, p);
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) ((AbstractListPlugin) plugin).beforeShowBill(e);
        }
        if (!e.isCancel()) showForm(p);
    }

    public void clearSelection() { selection = new ListSelectedRowCollection(); }

    @Override
    protected void doOperation(String key, FormOperate op, OperationResult result) {
        if ("delete".equals(key)) {
            ORM.create().delete(getBillFormId(), new QFilter[]{new QFilter("id", "in", selection.getPrimaryKeyValues())});
        } else if ("enable".equals(key) || "disable".equals(key)) {
            for (Object pk : selection.getPrimaryKeyValues()) {
                DynamicObject d = ORM.create().loadSingle(pk, getBillFormId());
                d.set("enable", "enable".equals(key) ? "1" : "0");
                ORM.create().save(d);
            }
            print("success: " + key);
            refresh();
        } else if ("refresh".equals(key)) {
            refresh();
        } else if ("close".equals(key)) {
            close();
        }
    }
}
