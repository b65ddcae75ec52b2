// Host stand-in: a container of controls.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
    public void addControls(java.util.List<java.util.Map<String, Object>> items) {
        print("add " + com.alibaba.fastjson.JSON.toJSONString(items));
    }
}
