// Host stand-in: the type of a data entity; it names its entity.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();
}
