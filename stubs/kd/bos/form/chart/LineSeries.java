// Host stand-in: a line series of a chart; holds its properties (data: the values or points).
package kd.bos.form.chart;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class LineSeries {
    private final Map<String, Object> props = new LinkedHashMap<>();

    public void setData(ItemValue[] data) { props.put("data", Arrays.asList(data)); }
    public void setPropValue(String key, Object value) { props.put(key, value); }
    public Object getPropValue(String key) { return props.get(key); }
}
