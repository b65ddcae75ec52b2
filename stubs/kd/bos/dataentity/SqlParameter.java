// Host stand-in: a typed SQL parameter; parameters bind in their order.
package kd.bos.dataentity;

public class SqlParameter {
    private final String name;
    private final int dbType;
    private final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.name = name;
        this.dbType = dbType;
        this.value = value;
    }

    public String getName() { return name; }
    public Object getValue() { return value; }
    @Override public String toString() { return String.valueOf(value); }
}
