// Host stand-in: one point of a chart series: its name and value.
package kd.bos.form.chart;

public class ItemValue {
    private final String name;
    private final Number value;

    public ItemValue(String name, Number value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public Number getValue() { return value; }

    @Override public String toString() { return name + "=" + value; }
}
