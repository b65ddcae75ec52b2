// Host stand-in: form configurations from the forms' files (src/main/resources/forms); the model
// type is the file's type (bill, list, form, ...).
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.mvc.form.FormMeta;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        FormMeta meta = FormMeta.load(formId);
        return new FormConfig(meta.entityName(), meta.type, new LocaleString(formId));
    }
}
