// Host stand-in: a multi-language text; the value of the request's language, falling back to zh_CN
// and then to any language that has one.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import kd.bos.context.RequestContext;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {
    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public LocaleString(String lang, String value) {
        put(lang, value);
    }

    public static LocaleString fromMap(Map<String, ?> map) {
        LocaleString ls = new LocaleString();
        if (map != null) {
            map.forEach((k, v) -> ls.put(k, v == null ? null : v.toString()));
        }
        return ls;
    }

    public String getLocaleValue() {
        String v = get(RequestContext.get().getLang().name());
        if (v == null) v = get("zh_CN");
        if (v == null) v = values().stream().filter(s -> s != null && !s.isEmpty()).findFirst().orElse(null);
        return v;
    }

    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    public void setLocaleValue(String value) {
        put(RequestContext.get().getLang().name(), value);
    }

    public void setItem(String lang, String value) { put(lang, value); }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
