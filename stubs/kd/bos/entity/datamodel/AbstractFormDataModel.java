// Host stand-in: the data model. Values by field key in a DynamicObject; entry rows as a collection
// under the entry key. A value set is converted by the field type that the form file declares, and a
// change fires the plugins' beforePropertyChanged/propertyChanged; an unchanged value fires nothing.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.mvc.form.FormMeta;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;

public class AbstractFormDataModel implements IDataModel {
    private final FormView view;
    private final FormMeta meta;
    private DynamicObject dataEntity;
    private int initLevel;
    private boolean dataChanged;

    public AbstractFormDataModel(FormView view, FormMeta meta) {
        this.view = view;
        this.meta = meta;
        this.dataEntity = new DynamicObject(new DynamicObjectType(meta.entityName()));
    }

    public void createNewData() {
        dataEntity = new DynamicObject(new DynamicObjectType(meta.entityName()));
        dataEntity.set("id", 0L);
        for (String key : meta.fields.keySet()) {
            if (meta.entryOf(key) == null) dataEntity.set(key, convert(key, meta.fieldDefault(key)));
        }
        dataChanged = false;
    }

    /** A bill opened with its primary key shows the stored object. */
    public void setDataEntity(DynamicObject entity) {
        dataEntity = entity;
        dataChanged = false;
    }

    public IDataEntityProperty getProperty(String key) {
        String type = meta.fieldType(key);
        if (type != null && type.startsWith("basedata:")) return new BasedataProp(key, type.substring(9));
        if (type != null && type.startsWith("org:")) return new OrgProp(key, type.substring(4));
        return new FieldProp(key);
    }

    /** The stored value for a field of the declared type. */
    public Object convert(String key, Object value) {
        String type = meta.fieldType(key);
        if (type == null) return value;
        String s = value == null ? null : value.toString();
        switch (type) {
            case "boolean":
                return value instanceof Boolean ? value : s != null && ("1".equals(s) || "true".equalsIgnoreCase(s));
            case "integer":
                return s == null || s.isEmpty() ? 0 : new BigDecimal(s).intValue();
            case "long":
                return s == null || s.isEmpty() ? 0L : new BigDecimal(s).longValue();
            case "decimal":
                return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
            case "text":
                return s == null ? "" : s;
            case "multilang":
                if (value instanceof Map) {
                    OrmLocaleValue v = new OrmLocaleValue();
                    ((Map<?, ?>) value).forEach((k, t) -> v.put(String.valueOf(k), t == null ? null : t.toString()));
                    return v;
                }
                OrmLocaleValue v = new OrmLocaleValue();
                if (s != null) v.setLocaleValue(s);
                return v;
            default:
                if (type.startsWith("mulbasedata:")) {
                    String refEntity = type.substring(type.indexOf(':') + 1);
                    DynamicObjectCollection refs = new DynamicObjectCollection(new DynamicObjectType(refEntity), null);
                    for (Object pk : value instanceof java.util.Collection ? (java.util.Collection<?>) value : value == null ? java.util.List.of() : java.util.List.of(value)) {
                        Object ref = pk instanceof DynamicObject ? pk : ORM.create().loadSingle(pk, refEntity);
                        if (ref != null) refs.add((DynamicObject) ref);
                    }
                    return refs;
                }
                if (type.startsWith("basedata:") || type.startsWith("org:")) {
                    if (value == null || value instanceof DynamicObject) return value;
                    if (s.isEmpty() || "0".equals(s)) return null;
                    return ORM.create().loadSingle(value, type.substring(type.indexOf(':') + 1));
                }
                return value;
        }
    }

    /** Field keys are not case-sensitive: the declared key is used. */
    private String field(String key) {
        if (meta.fields.containsKey(key)) return key;
        for (String f : meta.fields.keySet()) if (f.equalsIgnoreCase(key)) return f;
        return key;
    }

    public Object getValue(String key) {
        key = field(key);
        String entry = meta.entryOf(key);
        if (entry != null) return getValue(key, Math.max(0, getEntryCurrentRowIndex(entry)));
        if ("id".equals(key)) return dataEntity.getPkValue();
        return dataEntity.get(key);
    }

    public Object getValue(String key, int row) {
        key = field(key);
        String entry = meta.entryOf(key);
        if (entry == null) return getValue(key);
        DynamicObjectCollection rows = getEntryEntity(entry);
        return row < 0 || row >= rows.size() ? null : rows.get(row).get(key);
    }

    public void setValue(String key, Object value) {
        String entry = meta.entryOf(key);
        setValue(key, value, entry == null ? -1 : Math.max(0, getEntryCurrentRowIndex(entry)));
    }

    public void setValue(String key, Object value, int row) {
        key = field(key);
        String entry = meta.entryOf(key);
        DynamicObject target = entry == null ? dataEntity : getEntryRowEntity(entry, row);
        if (target == null) return;
        Object newValue = convert(key, value);
        Object oldValue = target.get(key);
        if (same(oldValue, newValue)) return;
        PropertyChangedArgs args = new PropertyChangedArgs(getProperty(key),
                new ChangeData[]{new ChangeData(entry == null ? 0 : row, target, oldValue, newValue)});
        boolean fire = initLevel == 0;
        if (fire) view.firePropertyChanged(args, true);
        target.set(key, newValue);
        dataChanged = true;
        host.Host.print("value: " + key + (entry == null ? "" : "[" + row + "]") + " = " + show(newValue));
        if (fire) view.firePropertyChanged(args, false);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        return Objects.equals(a, b);
    }

    public static String show(Object v) {
        if (v instanceof DynamicObject) return String.valueOf(((DynamicObject) v).getPkValue());
        if (v instanceof LocaleString) return com.alibaba.fastjson.JSON.toJSONString(v);
        return String.valueOf(v);
    }

    public DynamicObject getDataEntity() { return dataEntity; }
    public DynamicObject getDataEntity(boolean includeEntries) { return dataEntity; }
    public void beginInit() { initLevel++; }
    public void endInit() { initLevel = Math.max(0, initLevel - 1); }
    public boolean getDataChanged() { return dataChanged; }
    public void setDataChanged(boolean changed) { dataChanged = changed; }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row < 0 || row >= rows.size() ? null : rows.get(row);
    }

    public int getEntryRowCount(String entryKey) { return getEntryEntity(entryKey).size(); }

    public int getEntryCurrentRowIndex(String entryKey) {
        String focus = view.getPageCache().get("$focus." + entryKey);
        return focus != null ? Integer.parseInt(focus) : getEntryRowCount(entryKey) > 0 ? 0 : -1;
    }

    public int createNewEntryRow(String entryKey) {
        DynamicObject row = getEntryEntity(entryKey).addNew();
        for (String f : meta.entries.getOrDefault(entryKey, java.util.Collections.emptyList())) {
            row.set(f, convert(f, meta.fieldDefault(f)));
        }
        return getEntryRowCount(entryKey) - 1;
    }

    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) rows[i] = createNewEntryRow(entryKey);
        return rows;
    }

    public void deleteEntryData(String entryKey) { getEntryEntity(entryKey).clear(); }

    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (row >= 0 && row < rows.size()) rows.remove(row);
    }

    public void deleteEntryRows(String entryKey, int[] rows) {
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) deleteEntryRow(entryKey, sorted[i]);
    }
}
