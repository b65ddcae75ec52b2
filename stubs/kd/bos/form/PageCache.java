// Host stand-in: the page cache, a map; putting null removes the key.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageCache implements IPageCache {
    private final Map<String, String> values = new LinkedHashMap<>();

    public String get(String key) { return values.get(key); }

    public void put(String key, String value) {
        if (value == null) values.remove(key); else values.put(key, value);
    }

    public void put(Map<String, String> map) { map.forEach(this::put); }
    public void remove(String key) { values.remove(key); }
    public Map<String, String> getAll() { return values; }
    public String getBigObject(String key) { return get(key); }
    public void putBigObject(String key, String value) { put(key, value); }
    public void removeBigObject(String key) { remove(key); }
    /** Changes are kept at once here. */
    public void saveChanges() { }
}
