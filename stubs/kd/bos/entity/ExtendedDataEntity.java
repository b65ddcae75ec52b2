// Host stand-in: a data entity under validation, with its primary key.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {
    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) { this.dataEntity = dataEntity; }
    public DynamicObject getDataEntity() { return dataEntity; }
    public Object getBillPkId() { return dataEntity.getPkValue(); }
    public Object getValue(String key) { return dataEntity.get(key); }
}
