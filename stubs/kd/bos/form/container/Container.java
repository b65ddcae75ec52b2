// Host stand-in: a container of controls; controls that the code builds at run time are added to
// its items and inserted on the client.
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
        print("insert " + index + " " + controls.stream().map(m -> String.valueOf(m.get("key"))).collect(Collectors.toList()));
    }

    public void addControls(java.util.List<java.util.Map<String, Object>> items) {
        print("add " + com.alibaba.fastjson.JSON.toJSONString(items));
    }

    public void setBackgroundImg(String url) {
        print("background " + url);
    }

    public void deleteControls(String... keys) {
        print("deleted " + String.join(",", keys));
    }
}
