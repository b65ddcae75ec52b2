// Host stand-in: a property of an entity, by name.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
