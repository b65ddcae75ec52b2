// Host stand-in: the cached app metadata of the portal (none cached here); metadata ids by number,
// from the forms' files.
package kd.bos.metadata.dao;

public class MetadataDao {
    public static String getAllPortalAppCache() { return null; }

    /** The id of a form's metadata (its number here), null when no such form exists. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return MetadataDao.class.getClassLoader().getResource("forms/" + number + ".json") == null ? null : number;
    }
}
