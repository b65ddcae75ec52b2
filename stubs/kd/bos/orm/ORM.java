// Host stand-in: the one in-memory store of data entities, entity number -> objects by primary key.
// Loads and saves hand out copies, as a database would.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public class ORM {
    private static final Map<String, LinkedHashMap<Object, DynamicObject>> STORE = new LinkedHashMap<>();
    private static final ORM INSTANCE = new ORM();

    public static ORM create() {
        return INSTANCE;
    }

    public static void clear() {
        STORE.clear();
    }

    /** Numbers and numeric text are one key. */
    public static Object key(Object pk) {
        if (pk instanceof DynamicObject) pk = ((DynamicObject) pk).getPkValue();
        if (pk instanceof Number) return ((Number) pk).longValue();
        if (pk instanceof String && ((String) pk).matches("-?\\d{1,18}")) return Long.valueOf((String) pk);
        return pk;
    }

    private static boolean isNew(Object pk) {
        return pk == null || "".equals(pk) || Long.valueOf(0).equals(key(pk));
    }

    private static LinkedHashMap<Object, DynamicObject> table(String entity) {
        return STORE.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    public DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(new DynamicObjectType(entity));
    }

    /** Saves a copy; an object without a primary key gets a new one. */
    public Object save(DynamicObject obj) {
        if (isNew(obj.getPkValue())) {
            obj.set("id", ID.genLongId());
        }
        String entity = obj.getDataEntityType().getName();
        table(entity).put(key(obj.getPkValue()), obj.copy());
        host.Host.print("save: " + entity + " " + obj);
        return obj.getPkValue();
    }

    public DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject d = table(entity).get(key(pk));
        return d == null ? null : d.copy();
    }

    public List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject d : table(entity).values()) {
            if (QFilter.test(d, filters)) rows.add(d.copy());
        }
        sort(rows, orderBy);
        return top >= 0 && rows.size() > top ? new ArrayList<>(rows.subList(0, top)) : rows;
    }

    public int delete(String entity, QFilter[] filters) {
        List<Object> pks = new ArrayList<>();
        table(entity).forEach((k, d) -> {
            if (QFilter.test(d, filters)) pks.add(k);
        });
        pks.forEach(table(entity)::remove);
        if (!pks.isEmpty()) host.Host.print("delete: " + entity + " " + pks);
        return pks.size();
    }

    /** Query rows: one column per selected field, "a.b" paths and "x as y" aliases; references give their pk. */
    public DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectType rowType = new DynamicObjectType(entity);
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (DynamicObject d : load(entity, filters, orderBy, top)) {
            DynamicObject row = new DynamicObject(rowType);
            if (fields == null || fields.trim().isEmpty() || "*".equals(fields.trim())) {
                d.values().forEach((k, v) -> row.set(k, v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v));
            } else {
                for (String f : fields.split(",")) {
                    String[] parts = f.trim().split("(?i)\\s+as\\s+");
                    String path = parts[0].trim();
                    if (path.isEmpty()) continue;
                    Object v = d.get(path);
                    row.set(parts.length > 1 ? parts[1].trim() : path, v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
                }
            }
            result.add(row);
        }
        return result;
    }

    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) return;
        Comparator<DynamicObject> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] p = part.trim().split("\\s+");
            Comparator<DynamicObject> c = Comparator.comparing(d -> d.get(p[0]), ORM::compareValues);
            if (p.length > 1 && "desc".equalsIgnoreCase(p[1])) c = c.reversed();
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        rows.sort(cmp);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }
}
