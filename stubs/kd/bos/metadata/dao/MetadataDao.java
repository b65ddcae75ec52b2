// Host stand-in: the cached app metadata of the portal (none cached here).
package kd.bos.metadata.dao;

public class MetadataDao {
    public static String getAllPortalAppCache() { return null; }
}
