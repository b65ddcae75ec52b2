// Host stand-in: a field property of an entity; its type is the one the form file declares.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FieldProp implements IDataEntityProperty {
    private final String name;

    public FieldProp(String name) { this.name = name; }
    public String getName() { return name; }
    @Override public String toString() { return name; }
}
