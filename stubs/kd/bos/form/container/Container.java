// Host stand-in: a container of controls; controls that the code builds at run time are added to
// its items and inserted on the client (printed: index, then each control's key, name and items).
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import kd.bos.form.control.Control;

public class Container extends Control {
    protected final List<Control> items = new ArrayList<>();

    public List<Control> getItems() { return items; }

    /** Sends the controls' descriptions to the client, at the index among the items shown. */
    public void insertControls(int index, List<Map<String, Object>> controls) {
        print("insert " + index + " " + controls.stream().map(Container::summary).collect(Collectors.toList()));
    }

    /** A control built at run time: its key and name, its items in brackets. */
    @SuppressWarnings("unchecked")
    private static String summary(Map<String, Object> control) {
        StringBuilder s = new StringBuilder(String.valueOf(control.get("key")));
        if (control.get("name") != null) s.append('(').append(control.get("name")).append(')');
        List<Map<String, Object>> items = (List<Map<String, Object>>) control.get("items");
        if (items != null && !items.isEmpty()) {
            s.append(items.stream().map(Container::summary).collect(Collectors.toList()));
        }
        return s.toString();
    }

    public void addControls(List<Map<String, Object>> items) {
        print("add " + com.alibaba.fastjson.JSON.toJSONString(items));
    }

    public void setBackgroundImg(String url) {
        print("background " + url);
    }

    public void deleteControls(String... keys) {
        print("delete " + String.join(",", keys));
    }
}
