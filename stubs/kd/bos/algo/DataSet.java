// Host stand-in: the rows of a query, read at once.
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final List<Row> rows;
    private int next;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public static DataSet read(ResultSet rs) throws SQLException {
        List<Row> rows = new ArrayList<>();
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (int i = 1; i <= md.getColumnCount(); i++) values.put(md.getColumnLabel(i).toLowerCase(), rs.getObject(i));
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }

    public Iterator<Row> iterator() { return rows.iterator(); }
    public boolean hasNext() { return next < rows.size(); }
    public Row next() { return rows.get(next++); }
    public boolean isEmpty() { return rows.isEmpty(); }
    public void close() { }
}
