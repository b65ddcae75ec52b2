// Host stand-in: a container of controls; controls inserted or deleted at run time are printed.
package kd.bos.form.container;

import java.util.List;
import java.util.Map;
import kd.bos.form.control.Control;

public class Container extends Control {
    public void insertControls(int index, List<Map<String, Object>> controls) {
        StringBuilder s = new StringBuilder();
        controls.forEach(c -> s.append(' ').append(summary(c)));
        print("insert" + s);
    }

    public void deleteControls(String... keys) { print("delete " + String.join(",", keys)); }

    /** A control built at run time: its key and name, its items in brackets. */
    @SuppressWarnings("unchecked")
    private static String summary(Map<String, Object> control) {
        StringBuilder s = new StringBuilder(String.valueOf(control.get("id")));
        if (control.get("name") != null) s.append('(').append(control.get("name")).append(')');
        List<Map<String, Object>> items = (List<Map<String, Object>>) control.get("items");
        if (items != null) {
            s.append('[');
            for (int i = 0; i < items.size(); i++) s.append(i == 0 ? "" : ", ").append(summary(items.get(i)));
            s.append(']');
        }
        return s.toString();
    }
}
