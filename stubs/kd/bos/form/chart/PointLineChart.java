// Host stand-in: a line chart: its series, axes and properties; refresh prints what it shows, the
// x axis labels and each series' data.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PointLineChart extends Chart {
    private final List<LineSeries> series = new ArrayList<>();
    private final Map<String, Object> props = new LinkedHashMap<>();
    private Axis xAxis;

    public void clearData() {
        series.clear();
        props.clear();
        xAxis = null;
    }

    public void addProperty(String key, Object value) { props.put(key, value); }

    public LineSeries createSeries(String name) {
        LineSeries s = new LineSeries();
        series.add(s);
        return s;
    }

    public Axis createXAxis(String name, AxisType type) {
        xAxis = new Axis(name, type);
        return xAxis;
    }

    public Axis createYAxis(String name, AxisType type) { return new Axis(name, type); }
    public void setShowTooltip(boolean show) { props.put("showTooltip", show); }
    public void addTooltip(String key, Object value) { props.put("tooltip." + key, value); }
    public void addFuncPath(List<Object> path) { }

    /**
     * This stub's refresh only prints the x axis labels and each series' data, while the
     * platform's chart sends them to the browser.
     */
    public void refresh() {
        StringBuilder sb = new StringBuilder("chart x " + (xAxis == null ? null : xAxis.getPropValue("data")));
        for (LineSeries s : series) sb.append(" y ").append(s.getPropValue("data"));
        print(sb.toString());
    }
}
