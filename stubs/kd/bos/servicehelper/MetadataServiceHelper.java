// Host stand-in: entity types by number; entities need no schema here.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entity) {
        return new MainEntityType(entity);
    }
}
