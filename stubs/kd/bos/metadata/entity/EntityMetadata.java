// Host stand-in: the metadata of an entity: its name.
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.LocaleString;

public class EntityMetadata {
    private final LocaleString name;

    public EntityMetadata(LocaleString name) {
        this.name = name;
    }

    public LocaleString getName() { return name; }
}
