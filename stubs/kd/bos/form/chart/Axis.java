// Host stand-in: an axis of a chart; holds its properties (data: the labels).
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

public class Axis {
    private final Map<String, Object> props = new LinkedHashMap<>();

    public Axis(String name, AxisType type) {
        props.put("type", type);
    }

    public void setPropValue(String key, Object value) { props.put(key, value); }
    public Object getPropValue(String key) { return props.get(key); }
}
