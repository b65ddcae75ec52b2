// Host stand-in: the borders of a control's style, side by side.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Border {
    final Map<String, String> sides = new LinkedHashMap<>();

    public void setTop(String value) { sides.put("top", value); }
    public void setBottom(String value) { sides.put("bottom", value); }
}
