// Host stand-in: the rows of an import, before any is imported.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class InitImportDataEventArgs extends EventObject {
    private final List<Map<String, Object>> sourceDataList;

    public InitImportDataEventArgs(Object source, List<Map<String, Object>> rows) {
        super(source);
        this.sourceDataList = rows;
    }

    public List<Map<String, Object>> getSourceDataList() { return sourceDataList; }
}
