// Host stand-in: rows of values for a batch of new entry rows, by field.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public void addField(String field) { fields.add(field); }
    public void addRow(Object... values) { rows.add(values); }
    public List<String> getFields() { return fields; }
    public List<Object[]> getRows() { return rows; }
}
