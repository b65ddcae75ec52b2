// Host stand-in: a control's style (margin, border), as the client is sent it.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Style {
    final Map<String, Object> values = new LinkedHashMap<>();

    public void setMargin(Margin margin) { values.put("m", margin.sides); }
    public void setBorder(Border border) { values.put("b", border.sides); }
}
