// Host stand-in: the style of a control built at run time.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Style {
    private Margin margin;

    public void setMargin(Margin margin) { this.margin = margin; }

    Map<String, Object> toMap() {
        Map<String, Object> m = new LinkedHashMap<>();
        if (margin != null) m.put("margin", margin.values);
        return m;
    }
}
