// Host stand-in: a check that an operation runs on its data entities before it acts.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private String operateKey;
    private final List<String> errors = new ArrayList<>();

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() { return dataEntities; }
    public void setDataEntities(ExtendedDataEntity[] entities) { this.dataEntities = entities; }
    public String getOperateKey() { return operateKey; }
    public void setOperateKey(String key) { this.operateKey = key; }
    public List<String> getErrors() { return errors; }

    /**
     * This stub ignores the entity; the host ties each error to that entity.
     */
    protected void addErrorMessage(ExtendedDataEntity entity, String message) {
        errors.add(message);
    }
}
