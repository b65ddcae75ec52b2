// Host stand-in: a map-backed data entity typed by a DynamicObjectType. A path "a.b" reads through
// reference objects; an unknown property reads as null, 0, false or an empty collection by getter,
// a declared text field without a value as "". Property names are not case-sensitive.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.alibaba.fastjson.JSON;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject extends DataEntityBase implements Serializable {
    private final DynamicObjectType type;
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Map<String, Object> values() {
        return values;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /**
     * An unknown property reads as null here, unlike the host library, which throws for a property
     * its entity type lacks.
     */
    public Object get(String path) {
        if (values.containsKey(path) || !path.contains(".")) {
            Object v = values.containsKey(path) ? values.get(path) : values.get(property(path));
            return v == null && type.isText(path) ? "" : v;
        }
        List<Object> found = resolve(path);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Property names are not case-sensitive: the name as it was set. */
    private String property(String name) {
        for (String k : values.keySet()) if (k.equalsIgnoreCase(name)) return k;
        return name;
    }

    /** Every value that a path reaches: through references, and through each row of a collection. */
    public List<Object> resolve(String path) {
        List<Object> current = new ArrayList<>();
        current.add(this);
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            List<Object> next = new ArrayList<>();
            for (Object c : current) {
                if (c instanceof DynamicObject) {
                    DynamicObject d = (DynamicObject) c;
                    Object v = d.values.get(part);
                    if (v != null && !(v instanceof Collection)
                            && i + 1 < parts.length && !"id".equals(parts[i + 1])) v = reference(d, part, v);
                    if (v instanceof Collection) next.addAll((Collection<?>) v); else next.add(v);
                } else if (c != null && "id".equals(part)) {
                    next.add(c);
                } else {
                    next.add(null);
                }
            }
            current = next;
        }
        return current;
    }

    /** By position: the index-th property, as a query row holds its selected fields in order. */
    public Object get(int index) {
        return new ArrayList<>(values.values()).get(index);
    }

    public String getString(int index) { return getString(new ArrayList<>(values.keySet()).get(index)); }
    public int getInt(int index) { return getInt(new ArrayList<>(values.keySet()).get(index)); }
    public boolean getBoolean(int index) { return getBoolean(new ArrayList<>(values.keySet()).get(index)); }

    /** A basedata field set by its primary key, or to a reference holding only its id, reads through to the stored object (its entity from the entity's form file). */
    private static Object reference(DynamicObject owner, String field, Object v) {
        Object pk = v instanceof DynamicObject && ((DynamicObject) v).values.size() == 1 ? ((DynamicObject) v).getPkValue() : v;
        if (pk == null || pk instanceof DynamicObject) return v;
        String type = kd.bos.mvc.form.FormMeta.load(owner.type.getName()).fieldType(field);
        if (type == null || !type.startsWith("basedata:")) return v;
        DynamicObject ref = kd.bos.orm.ORM.create().loadSingle(pk, type.substring(type.indexOf(':') + 1));
        return ref == null ? v : ref;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) return null;
        if (v instanceof DynamicObject) return String.valueOf(((DynamicObject) v).getPkValue());
        return v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) v = ((DynamicObject) v).getPkValue();
        if (v instanceof Number) return ((Number) v).longValue();
        if (v == null || v.toString().trim().isEmpty()) return 0L;
        return new BigDecimal(v.toString().trim()).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) return (Boolean) v;
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v instanceof BigDecimal) return (BigDecimal) v;
        return v == null || v.toString().isEmpty() ? BigDecimal.ZERO : new BigDecimal(v.toString());
    }

    public Date getDate(String name) {
        Object v = get(name);
        if (v instanceof Number) return new Date(((Number) v).longValue());
        return (Date) v;
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = reference(this, name, get(name));
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (v instanceof DynamicObjectCollection) return (DynamicObjectCollection) v;
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(type.getName() + "." + name), this);
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) if (o instanceof DynamicObject) rows.add((DynamicObject) o);
        }
        values.put(name, rows);
        return rows;
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof ILocaleString) return (ILocaleString) v;
        OrmLocaleValue ls = new OrmLocaleValue();
        if (v instanceof Map) {
            ((Map<?, ?>) v).forEach((k, t) -> ls.put(String.valueOf(k), t == null ? null : t.toString()));
        } else if (v != null) {
            ls.setLocaleValue(v.toString());
        }
        values.put(name, ls);
        return ls;
    }

    /** A deep copy, as a load from the store gives. */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type);
        values.forEach((k, v) -> c.values.put(k, copyValue(v, c)));
        return c;
    }

    private static Object copyValue(Object v, DynamicObject parent) {
        if (v instanceof DynamicObject) return ((DynamicObject) v).copy();
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection rows = new DynamicObjectCollection(src.getDynamicObjectType(), parent);
            src.forEach(r -> rows.add(r.copy()));
            return rows;
        }
        if (v instanceof OrmLocaleValue) return new OrmLocaleValue((OrmLocaleValue) v);
        return v;
    }

    /** Plain maps and lists, for printing as JSON. */
    public Map<String, Object> toMap() {
        Map<String, Object> m = new LinkedHashMap<>();
        values.forEach((k, v) -> m.put(k, plain(v)));
        return m;
    }

    public static Object plain(Object v) {
        if (v instanceof DynamicObject) return ((DynamicObject) v).toMap();
        if (v instanceof Collection) {
            List<Object> l = new ArrayList<>();
            ((Collection<?>) v).forEach(o -> l.add(plain(o)));
            return l;
        }
        if (v instanceof Map && !(v instanceof ILocaleString)) {
            Map<Object, Object> m = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, o) -> m.put(k, plain(o)));
            return m;
        }
        return v;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(toMap());
    }
}
