// Host stand-in: the multi-language value that a data entity stores for a multilang field.
package kd.bos.dataentity.entity;

import java.util.Map;

public class OrmLocaleValue extends LocaleString {
    public OrmLocaleValue() {
    }

    public OrmLocaleValue(Map<String, String> map) {
        if (map != null) putAll(map);
    }
}
