// Host stand-in: form configurations from the forms' files (src/main/resources/forms) and the stored
// business objects (bos_entityobject, whose name is the caption); the model type is the file's type
// (bill, list, form, ...); none for a form that has neither.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.mvc.form.FormMeta;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        FormMeta meta = FormMeta.load(formId);
        kd.bos.dataentity.entity.DynamicObject entity = formId == null ? null : kd.bos.orm.ORM.create().loadSingle(formId, "bos_entityobject");
        if (entity == null && FormMeta.class.getClassLoader().getResource("forms/" + formId + ".json") == null) return null;
        return new FormConfig(meta.entityName(), meta.type, entity == null ? new LocaleString(formId) : LocaleString.fromMap(entity.getLocaleString("name")));
    }
}
