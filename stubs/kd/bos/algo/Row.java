// Host stand-in: one row of a data set; columns by name, any case.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String column) { return values.get(column.toLowerCase()); }
    public Object get(int index) { return values.values().toArray()[index]; }
    public String getString(String column) { Object v = get(column); return v == null ? null : v.toString(); }
    public String getString(int index) { Object v = get(index); return v == null ? null : v.toString(); }
    public Long getLong(String column) { Object v = get(column); return v == null ? null : new BigDecimal(v.toString()).longValue(); }
    public Long getLong(int index) { Object v = get(index); return v == null ? null : new BigDecimal(v.toString()).longValue(); }
    public Integer getInteger(String column) { Object v = get(column); return v == null ? null : new BigDecimal(v.toString()).intValue(); }
    public Integer getInteger(int index) { Object v = get(index); return v == null ? null : new BigDecimal(v.toString()).intValue(); }
    public Boolean getBoolean(String column) { Object v = get(column); return v == null ? null : v instanceof Boolean ? (Boolean) v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()); }
    public BigDecimal getBigDecimal(String column) { Object v = get(column); return v == null ? null : new BigDecimal(v.toString()); }
    public Date getDate(String column) { return (Date) get(column); }
    @Override public String toString() { return values.toString(); }
}
