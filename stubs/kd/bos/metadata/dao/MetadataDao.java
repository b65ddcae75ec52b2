// Host stand-in: the cached app metadata of the portal (none cached here). Entities are the stored
// objects of bos_entityobject (id, number, name, bizappid: the app that owns it); a form whose file
// src/main/resources/forms/<number>.json exists has its number as its id.
package kd.bos.metadata.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class MetadataDao {
    public static String getAllPortalAppCache() { return null; }

    public static String getIdByNumber(String number, MetaCategory category) {
        java.util.List<DynamicObject> found = ORM.create().load("bos_entityobject", new QFilter[]{new QFilter("number", "=", number)}, null, 1);
        if (!found.isEmpty()) return String.valueOf(found.get(0).getPkValue());
        return MetadataDao.class.getClassLoader().getResource("forms/" + number + ".json") == null ? null : number;
    }

    public static Object readMeta(String id, MetaCategory category) {
        DynamicObject entity = ORM.create().loadSingle(id, "bos_entityobject");
        return entity == null ? null : new EntityMetadata(LocaleString.fromMap(entity.getLocaleString("name")));
    }

    public static String getAppIdByFormId(String id) {
        DynamicObject entity = id == null ? null : ORM.create().loadSingle(id, "bos_entityobject");
        return entity == null ? null : entity.getString("bizappid");
    }
}
