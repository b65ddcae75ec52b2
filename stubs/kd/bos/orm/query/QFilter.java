// Host stand-in: a filter evaluated on data entities. and/or change the filter in place and return it.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    public static QFilter of(String property, String cp, Object... values) {
        return new QFilter(property, cp, values.length == 1 ? values[0] : Arrays.asList(values));
    }

    /** A filter from a simple expression "property cp ?" and the value of its "?". */
    public static QFilter of(String expression, Object... params) {
        String[] parts = expression.trim().split("\\s+", 3);
        return new QFilter(parts[0], parts[1], "?".equals(parts[2]) ? params[0] : parts[2]);
    }

    public QFilter and(QFilter f) {
        nests.add(new Object[]{"and", f});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter f) {
        nests.add(new Object[]{"or", f});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** A copy that later and/or calls on this filter do not change. */
    public QFilter copy() {
        QFilter c = new QFilter(property, cp, value);
        nests.forEach(n -> c.nests.add(new Object[]{n[0], ((QFilter) n[1]).copy()}));
        return c;
    }

    public String getProperty() { return property; }
    public String getCP() { return cp; }
    public Object getValue() { return value; }

    public String toSerializedString() {
        return toString();
    }

    /** All filters hold for the object. */
    public static boolean test(DynamicObject obj, QFilter... filters) {
        if (filters != null) {
            for (QFilter f : filters) if (f != null && !f.test(obj)) return false;
        }
        return true;
    }

    public boolean test(DynamicObject obj) {
        boolean result = testSelf(obj);
        for (Object[] n : nests) {
            boolean other = ((QFilter) n[1]).test(obj);
            result = "and".equals(n[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(DynamicObject obj) {
        if ("1".equals(property) && value != null) {
            return "1".equals(String.valueOf(value)) == "=".equals(cp);
        }
        List<Object> found = obj.resolve(property);
        for (Object v : found) {
            if (match(v)) return true;
        }
        return found.isEmpty() && match(null);
    }

    private boolean match(Object found) {
        Object v = found instanceof DynamicObject ? ((DynamicObject) found).getPkValue() : found;
        switch (cp) {
            case "is null": return v == null;
            case "is not null": return v != null;
            case "=": return v != null && compare(v, value) == 0;
            // A row whose value is null passes != and <> here, whereas a SQL where clause with the
            // same comparison leaves that row out, since comparing NULL gives unknown.
            case "!=":
            case "<>": return v == null || compare(v, value) != 0;
            case ">": return v != null && compare(v, value) > 0;
            case ">=": return v != null && compare(v, value) >= 0;
            case "<": return v != null && compare(v, value) < 0;
            case "<=": return v != null && compare(v, value) <= 0;
            case "in": return values().stream().anyMatch(x -> equalsLoose(x, v));
            // A null value also passes not in here, whereas in a SQL where clause NULL NOT IN
            // (...) is never true and the row is left out.
            case "not in": return v == null || values().stream().noneMatch(x -> equalsLoose(x, v));
            case "like": return v != null && likeMatch(v.toString(), String.valueOf(value));
            case "ftlike": return v != null && v.toString().contains(String.valueOf(value).replace("%", ""));
            default: throw new IllegalArgumentException("unknown compare: " + cp);
        }
    }

    private boolean equalsLoose(Object a, Object b) {
        return a != null && b != null && compare(a, b) == 0;
    }

    private List<Object> values() {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) list.addAll((Collection<?>) value);
        else if (value instanceof Object[]) list.addAll(Arrays.asList((Object[]) value));
        else if (value instanceof long[]) for (long l : (long[]) value) list.add(l);
        else if (value != null) list.add(value);
        return list;
    }

    private static boolean likeMatch(String s, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') re.append(".*");
            else if (c == '_') re.append('.');
            else re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return s.matches(re.toString());
    }

    private static Object norm(Object v) {
        if (v instanceof DynamicObject) v = ((DynamicObject) v).getPkValue();
        if (v instanceof Boolean) return (Boolean) v ? "1" : "0";
        if (v instanceof Enum) return v.toString();
        if ("true".equals(v)) return "1";
        if ("false".equals(v)) return "0";
        return v;
    }

    /** Numbers (and numeric text) compare by value, everything else by its text. */
    public static int compare(Object a, Object b) {
        if (b == null) return a == null ? 0 : 1;
        a = norm(a);
        b = norm(b);
        BigDecimal x = number(a), y = number(b);
        if (x != null && y != null) return x.compareTo(y);
        if (a instanceof java.util.Date && b instanceof java.util.Date) return ((java.util.Date) a).compareTo((java.util.Date) b);
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object o) {
        if (o instanceof Number) return new BigDecimal(o.toString());
        if (o instanceof String && ((String) o).matches("-?\\d+(\\.\\d+)?")) return new BigDecimal((String) o);
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + (value == null ? "" : " " + value));
        for (Object[] n : nests) sb.append(' ').append(n[0]).append(" (").append(n[1]).append(')');
        return sb.toString();
    }
}
