// Host stand-in: a form's metadata, read from src/main/resources/forms/<formId>.json: its plugins,
// type, entity, controls (key -> control class), fields (key -> type[=default]), toolbar items bound
// to operations, validators by operation, entries (entry key -> its fields), and for a list whether
// it is a pick list (lookup), and the pages of its tabs (items: tab key -> page keys).
package kd.bos.mvc.form;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class FormMeta {
    public final String formId;
    public final List<String> plugins = new ArrayList<>();
    public String type = "form";
    public String entity;
    public boolean lookup;
    public final Map<String, String> controls = new LinkedHashMap<>();
    public final Map<String, String> fields = new LinkedHashMap<>();
    public final Map<String, String> operations = new LinkedHashMap<>();
    public final Map<String, List<String>> validators = new LinkedHashMap<>();
    public final Map<String, List<String>> entries = new LinkedHashMap<>();
    public final Map<String, List<String>> items = new LinkedHashMap<>();

    private FormMeta(String formId) {
        this.formId = formId;
    }

    public static FormMeta load(String formId) {
        FormMeta meta = new FormMeta(formId);
        try (InputStream in = FormMeta.class.getClassLoader().getResourceAsStream("forms/" + formId + ".json")) {
            if (in == null) return meta;
            JSONObject json = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), com.alibaba.fastjson.parser.Feature.OrderedField);
            if (json.containsKey("plugins")) meta.plugins.addAll(json.getJSONArray("plugins").toJavaList(String.class));
            if (json.containsKey("type")) meta.type = json.getString("type");
            meta.entity = json.getString("entity");
            meta.lookup = json.getBooleanValue("lookup");
            copy(json.getJSONObject("controls"), meta.controls);
            copy(json.getJSONObject("fields"), meta.fields);
            copy(json.getJSONObject("operations"), meta.operations);
            JSONObject v = json.getJSONObject("validators");
            if (v != null) v.forEach((k, list) -> meta.validators.put(k, ((com.alibaba.fastjson.JSONArray) list).toJavaList(String.class)));
            JSONObject e = json.getJSONObject("entries");
            if (e != null) e.forEach((k, list) -> meta.entries.put(k, ((com.alibaba.fastjson.JSONArray) list).toJavaList(String.class)));
            JSONObject items = json.getJSONObject("items");
            if (items != null) items.forEach((k, list) -> meta.items.put(k, ((com.alibaba.fastjson.JSONArray) list).toJavaList(String.class)));
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        return meta;
    }

    private static void copy(JSONObject from, Map<String, String> to) {
        if (from != null) from.forEach((k, v) -> to.put(k, String.valueOf(v)));
    }

    public String entityName() {
        return entity != null ? entity : formId;
    }

    /** The declared type of a field, without its default: boolean, integer, text, basedata:<entity>, ... */
    public String fieldType(String key) {
        String t = fields.get(key);
        if (t == null) return null;
        int i = t.indexOf('=');
        return i < 0 ? t : t.substring(0, i);
    }

    public String fieldDefault(String key) {
        String t = fields.get(key);
        int i = t == null ? -1 : t.indexOf('=');
        return i < 0 ? null : t.substring(i + 1);
    }

    /** The entry that holds a field, or null for a header field. */
    public String entryOf(String field) {
        for (Map.Entry<String, List<String>> e : entries.entrySet()) {
            if (e.getValue().contains(field)) return e.getKey();
        }
        return null;
    }
}
