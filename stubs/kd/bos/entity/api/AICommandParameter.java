// Host stand-in: the parameters of an assistant's command to open a menu.
package kd.bos.entity.api;

import java.util.HashMap;
import java.util.Map;

public class AICommandParameter {
    private Map<String, Object> para = new HashMap<>();

    public Map<String, Object> getPara() { return para; }
    public void setPara(Map<String, Object> para) { this.para = para; }
    public Object getParameter(String key) { return para.get(key); }
}
