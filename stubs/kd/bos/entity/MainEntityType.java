// Host stand-in: the type of a main (bill or basedata) entity. Its main organisation field is its
// form file's first field of type org:<entity>, and such a field names no organisation function.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.mvc.form.FormMeta;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }

    public String getMainOrg() {
        FormMeta meta = FormMeta.load(getName());
        return meta.fields.keySet().stream().filter(f -> meta.fieldType(f).startsWith("org:")).findFirst().orElse(null);
    }

    /** The entity's name: that of its stored bos_entityobject, else none. */
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        kd.bos.dataentity.entity.DynamicObject entity = kd.bos.orm.ORM.create().loadSingle(getName(), "bos_entityobject");
        return entity == null ? null : kd.bos.dataentity.entity.LocaleString.fromMap(entity.getLocaleString("name"));
    }

    public IDataEntityProperty getProperty(String name) {
        String type = FormMeta.load(getName()).fieldType(name);
        return type != null && type.startsWith("org:") ? new MainOrgProp(name, type.substring(4)) : new FieldProp(name);
    }
}
