// Host stand-in: the data model of a view: field values of its data entity and its entry rows.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    Object getValue(String key);
    Object getValue(String key, int row);
    void setValue(String key, Object value);
    void setValue(String key, Object value, int row);
    DynamicObject getDataEntity();
    DynamicObject getDataEntity(boolean includeEntries);
    void createNewData();
    void beginInit();
    void endInit();
    boolean getDataChanged();
    void setDataChanged(boolean changed);
    DynamicObjectCollection getEntryEntity(String entryKey);
    DynamicObject getEntryRowEntity(String entryKey, int row);
    int getEntryRowCount(String entryKey);
    int getEntryCurrentRowIndex(String entryKey);
    int createNewEntryRow(String entryKey);
    int[] batchCreateNewEntryRow(String entryKey, int count);
    void deleteEntryData(String entryKey);
    void deleteEntryRow(String entryKey, int row);
    void deleteEntryRows(String entryKey, int[] rows);
}
