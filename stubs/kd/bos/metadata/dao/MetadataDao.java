// Host stand-in: the cached app metadata of the portal (none cached here); the id of a form by its
// number (a form whose file src/main/resources/forms/<number>.json exists; its id is its number).
package kd.bos.metadata.dao;

public class MetadataDao {
    public static String getAllPortalAppCache() { return null; }

    public static String getIdByNumber(String number, MetaCategory category) {
        return MetadataDao.class.getClassLoader().getResource("forms/" + number + ".json") == null ? null : number;
    }
}
