// Host stand-in: form configurations from the forms' files (src/main/resources/forms).
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.mvc.form.FormMeta;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        FormMeta meta = FormMeta.load(formId);
        String modelType = "bill".equals(meta.type) ? "BillFormModel" : "list".equals(meta.type) ? "ListModel" : "DynamicFormModel";
        return new FormConfig(meta.entityName(), modelType, new LocaleString(formId));
    }
}
