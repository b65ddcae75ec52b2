// Host stand-in: the metadata of a hyperlink control; createControl gives its runtime description.
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;
import kd.bos.dataentity.entity.LocaleString;

public class HyperlinkAp {
    private String key;
    private String id;
    private LocaleString name;
    private String linkUrl;

    public void setKey(String key) { this.key = key; }
    public void setId(String id) { this.id = id; }
    public void setName(LocaleString name) { this.name = name; }
    public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", "hyperlink");
        control.put("key", key);
        control.put("id", id);
        control.put("name", name == null ? null : name.getLocaleValue());
        control.put("url", linkUrl);
        return control;
    }
}
