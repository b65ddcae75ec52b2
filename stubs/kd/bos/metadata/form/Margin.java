// Host stand-in: the margins of a control's style, side by side.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Margin {
    final Map<String, String> sides = new LinkedHashMap<>();

    public void setTop(String value) { sides.put("top", value); }
    public void setRight(String value) { sides.put("right", value); }
    public void setBottom(String value) { sides.put("bottom", value); }
    public void setLeft(String value) { sides.put("left", value); }
}
