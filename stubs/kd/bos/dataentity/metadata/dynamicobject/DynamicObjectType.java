// Host stand-in: the type of a DynamicObject; it names its entity. Properties need no schema; the
// text ones that are declared (form file of the entity, tied table) read as "" without a value.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DynamicObjectType implements Serializable, kd.bos.dataentity.metadata.IDataEntityType {
    private static final Map<String, Set<String>> TEXT = new ConcurrentHashMap<>();
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Whether a property is a declared text field: "text" in the entity's form file, a character column of its tied table. */
    public boolean isText(String property) {
        return TEXT.computeIfAbsent(name, n -> {
            Set<String> text = kd.bos.orm.ORM.textFields(n);
            kd.bos.mvc.form.FormMeta meta = kd.bos.mvc.form.FormMeta.load(n);
            meta.fields.keySet().stream().filter(f -> "text".equals(meta.fieldType(f))).forEach(f -> text.add(f.toLowerCase()));
            return text;
        }).contains(property.toLowerCase());
    }

    public DynamicPropertyCollection getProperties() {
        return new DynamicPropertyCollection();
    }

    @Override
    public String toString() {
        return name;
    }
}
