// Host stand-in: the metadata of a control built at run time: what the code sets on it, and the
// control created from it (a map of those properties, its items nested).
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {
    protected final Map<String, Object> props = new LinkedHashMap<>();
    private final List<ControlAp> items = new ArrayList<>();

    public void setKey(String key) { props.put("id", key); }
    public void setName(LocaleString name) { props.put("name", name == null ? null : name.getLocaleValue()); }
    public void setWidth(LocaleString width) { props.put("width", width.getLocaleValue()); }
    public void setHeight(LocaleString height) { props.put("height", height.getLocaleValue()); }
    public void setStyle(Style style) { props.put("style", style.toMap()); }
    public List<ControlAp> getItems() { return items; }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>(props);
        control.put("type", getClass().getSimpleName());
        if (!items.isEmpty()) {
            List<Map<String, Object>> children = new ArrayList<>();
            items.forEach(i -> children.add(i.createControl()));
            control.put("items", children);
        }
        return control;
    }
}
