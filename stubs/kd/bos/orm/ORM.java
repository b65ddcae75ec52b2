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
        if (pk instanceof String && ((String) pk).matches("-?\\d{1,19}")) {
            try {
                return Long.valueOf((String) pk);
            } catch (NumberFormatException e) {
                return pk;
            }
        }
        return pk;
    }

    private static boolean isNew(Object pk) {
        return pk == null || "".equals(pk) || Long.valueOf(0).equals(key(pk));
    }

    /** Entities that show another's objects: the developer portal's app list shows the apps. */
    private static final Map<String, String> VIEWS = Map.of("bos_devp_bizapplist", "bos_devportal_bizapp");

    private static LinkedHashMap<Object, DynamicObject> table(String entity) {
        entity = VIEWS.getOrDefault(entity, entity);
        LinkedHashMap<Object, DynamicObject> objects = STORE.computeIfAbsent(entity, k -> new LinkedHashMap<>());
        String[] mapping = kd.bos.db.DB.tableOf(entity);
        if (mapping != null) readTable(entity, mapping, objects);
        return objects;
    }

    // ---- entities that a table of the schema holds: the table and the objects stay in step ----

    private static final Map<String, Map<String, String>> COLUMNS = new java.util.HashMap<>();

    /** Column -> field of a tied table; read once, as the schema does not change. */
    private static Map<String, String> columns(String[] mapping) {
        return COLUMNS.computeIfAbsent(mapping[0], t -> readColumns(mapping));
    }

    private static Map<String, String> readColumns(String[] mapping) {
        Map<String, String> fieldByColumn = new LinkedHashMap<>();
        kd.bos.db.DB.query(kd.bos.db.DBRoute.base, "select * from " + mapping[0] + " where 1 = 0", rs -> {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                String c = rs.getMetaData().getColumnLabel(i).toLowerCase();
                fieldByColumn.put(c, c.substring(1));
            }
            return null;
        });
        for (int i = 1; i < mapping.length; i++) {
            String[] fc = mapping[i].split("=");
            fieldByColumn.put(fc[1].toLowerCase(), fc[0]);
        }
        fieldByColumn.remove("fid");
        return fieldByColumn;
    }

    /** The fields of an entity's tied table that character columns "f<field>" hold, in lower case (mapped ones are references). */
    public static java.util.Set<String> textFields(String entity) {
        java.util.Set<String> text = new java.util.HashSet<>();
        String[] mapping = kd.bos.db.DB.tableOf(entity);
        if (mapping == null) return text;
        Map<String, String> columns = columns(mapping);
        kd.bos.db.DB.query(kd.bos.db.DBRoute.base, "select * from " + mapping[0] + " where 1 = 0", rs -> {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                String column = rs.getMetaData().getColumnLabel(i).toLowerCase();
                String field = columns.get(column);
                if (column.equals("f" + field) && rs.getMetaData().getColumnTypeName(i).contains("CHAR")) text.add(field);
            }
            return null;
        });
        return text;
    }

    private static Object columnValue(Object v) {
        if (v instanceof DynamicObject) return ((DynamicObject) v).getPkValue();
        if (v instanceof Boolean) return (Boolean) v ? "1" : "0";
        if (v instanceof kd.bos.dataentity.entity.ILocaleString) return ((kd.bos.dataentity.entity.ILocaleString) v).getLocaleValue();
        if (v instanceof java.util.Collection) return null;
        return v;
    }

    private static void writeRow(String[] mapping, DynamicObject obj) {
        Map<String, String> columns = columns(mapping);
        kd.bos.db.DB.write("delete from " + mapping[0] + " where fid = ?", key(obj.getPkValue()));
        List<Object> values = new ArrayList<>();
        values.add(key(obj.getPkValue()));
        columns.values().forEach(f -> values.add(columnValue(obj.get(f))));
        kd.bos.db.DB.write("insert into " + mapping[0] + " (fid" + columns.keySet().stream().map(c -> ", " + c).reduce("", String::concat)
                + ") values (?" + ", ?".repeat(columns.size()) + ")", values.toArray());
    }

    /** What SQL changed in the table shows in the objects: changed columns, and rows gone. */
    private static void readTable(String entity, String[] mapping, LinkedHashMap<Object, DynamicObject> objects) {
        Map<String, String> columns = columns(mapping);
        java.util.Set<Object> present = new java.util.HashSet<>();
        kd.bos.db.DB.query(kd.bos.db.DBRoute.base, "select * from " + mapping[0], rs -> {
            while (rs.next()) {
                Object pk = key(rs.getObject("fid"));
                present.add(pk);
                DynamicObject d = objects.get(pk);
                if (d == null) {
                    d = new DynamicObject(new DynamicObjectType(entity));
                    d.set("id", pk);
                    objects.put(pk, d);
                }
                for (Map.Entry<String, String> c : columns.entrySet()) {
                    Object v = rs.getObject(c.getKey());
                    if (!String.valueOf(v).equals(String.valueOf(columnValue(d.get(c.getValue()))))) d.set(c.getValue(), v);
                }
            }
            return null;
        });
        objects.keySet().retainAll(present);
    }

    public long genLongId(String entity) {
        return ID.genLongId();
    }

    public long[] genLongIds(String entity, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) ids[i] = ID.genLongId();
        return ids;
    }

    public DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(new DynamicObjectType(entity));
    }

    /** Saves a copy; an object without a primary key gets a new one. */
    public Object save(DynamicObject obj) {
        if (isNew(obj.getPkValue())) {
            obj.set("id", ID.genLongId());
        } else if (obj.getPkValue() instanceof Number) {
            obj.set("id", ((Number) obj.getPkValue()).longValue());
        }
        String entity = obj.getDataEntityType().getName();
        table(entity).put(key(obj.getPkValue()), obj.copy());
        String[] mapping = kd.bos.db.DB.tableOf(entity);
        if (mapping != null) writeRow(mapping, obj);
        kd.bos.servicehelper.operation.RecordSaveFormServiceHelper.saved(entity);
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
        String[] mapping = kd.bos.db.DB.tableOf(entity);
        if (mapping != null) pks.forEach(pk -> kd.bos.db.DB.write("delete from " + mapping[0] + " where fid = ?", pk));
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
                    String[] parts = f.trim().split("(?i)\\s+as\\s+|\\s+");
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
        if (a instanceof Number && b instanceof Number) return QFilter.compare(a, b);
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }
}
