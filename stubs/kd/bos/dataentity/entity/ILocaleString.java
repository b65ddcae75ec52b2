// Host stand-in: a text in several languages, by language code.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {
    String getLocaleValue();
    void setLocaleValue(String value);
}
