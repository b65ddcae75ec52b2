// Host stand-in: a form's configuration: its entity and caption.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;

public class FormConfig {
    private final String entityTypeId;
    private final String modelType;
    private final LocaleString caption;

    public FormConfig(String entityTypeId, String modelType, LocaleString caption) {
        this.entityTypeId = entityTypeId;
        this.modelType = modelType;
        this.caption = caption;
    }

    public String getEntityTypeId() { return entityTypeId; }
    public String getModelType() { return modelType; }
    public LocaleString getCaption() { return caption; }
}
