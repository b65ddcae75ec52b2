// Host stand-in: the metadata of a control that the code builds at run time: its key and the
// properties set on it. It builds the runtime control and the description that the client is sent.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public abstract class ControlAp {
    protected final Map<String, Object> props = new LinkedHashMap<>();
    private String key;
    private LocaleString name;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public void setId(String id) { props.put("id", id); }
    public LocaleString getName() { return name; }

    public void setName(LocaleString name) {
        this.name = name;
        props.put("name", name == null ? null : name.getLocaleValue());
    }

    public void setWidth(LocaleString width) { props.put("w", width.getLocaleValue()); }
    public void setHeight(LocaleString height) { props.put("h", height.getLocaleValue()); }
    public void setStyle(Style style) { props.put("s", style.values); }
    public void setClickable(boolean clickable) { props.put("clickable", clickable); }

    /** The control's type as the client knows it. */
    protected abstract String type();

    /** The runtime control of this metadata, keyed as it is. */
    public abstract Control buildRuntimeControl();

    /** The description that the client is sent. */
    public Map<String, Object> createControl() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type());
        m.put("key", key);
        m.putAll(props);
        return m;
    }
}
