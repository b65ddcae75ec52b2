// Host stand-in: the margins of a control built at run time.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Margin {
    final Map<String, String> values = new LinkedHashMap<>();

    public void setTop(String v) { values.put("top", v); }
    public void setRight(String v) { values.put("right", v); }
    public void setBottom(String v) { values.put("bottom", v); }
    public void setLeft(String v) { values.put("left", v); }
}
