// Host stand-in: the properties of an entity type. Entities need no schema here: every property
// name is one of them (an unset one reads as null).
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicPropertyCollection {
    public boolean containsKey(String name) {
        return name != null && !name.isEmpty();
    }
}
