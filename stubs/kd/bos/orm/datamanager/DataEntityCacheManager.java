// Host stand-in: the cache of an entity's loaded objects. The store here caches nothing, so there
// is nothing to drop.
package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DataEntityCacheManager {
    public DataEntityCacheManager(DynamicObjectType type) {
    }

    public void removeByDt() {
    }
}
