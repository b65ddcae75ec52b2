/*
 * Lists the operations defined for a form so the user can tick the ones to verify.
 * afterCreateNewData reads "formNumber" and a comma-separated "operates" from the show parameters
 * and fills one entry row per operation from EntityMetadataCache. It also stores the indexes of
 * the rows whose key was already chosen in the page cache as "selectRows", and afterBindData reads
 * them back to select those rows in the grid. On OK, the selected rows are returned to the parent
 * under "verifyoperate" and the form closes.
 */
package kd.bos.auth.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;

/**
 * 操作列表页插件
 *
 */
public class OperationSelectPlugin extends AbstractFormPlugin {
    @Override
    public void initialize() {
        this.addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        String formNumber = (String) this.getView().getFormShowParameter().getCustomParam("formNumber");
        String operates = (String) this.getView().getFormShowParameter().getCustomParam("operates");
        // Keys that were already chosen; they decide which rows start selected.
        List<String> selectedOperats = operateString2List(operates);
        List<Integer> selectRows = new ArrayList<Integer>(8);
        List<Map<String, Object>> ops = EntityMetadataCache.getDataEntityOperate(formNumber);
        if (!ObjectUtils.isEmpty(ops)) {
            IDataModel model = this.getModel();
            // Creates exactly one row per operation, so the loop counter i is also the row index.
            model.batchCreateNewEntryRow("entryentity", ops.size());
            int i = 0;
            for (Map<String, Object> op : ops) {
                // The "name" value is a map keyed by the current language. A missing name gives
                // "", and a name with no entry for that language gives null.
                String name = op.get("name") == null ? "" : (String) ((Map) op.get("name")).get(Lang.get().toString());
                model.setValue("ftype", op.get("type"), i);
                model.setValue("fcode", op.get("key"), i);
                model.setValue("fname", name, i);
                // For example, operates "save,submit" with operation keys [save, audit, submit]
                // gives selectRows [0, 2].
                if (selectedOperats.contains(op.get("key"))) {
                    selectRows.add(i);
                }
                i++;
            }
            // Both lists are kept in the page cache as JSON, because afterBindData runs as a
            // separate step and must read the selection back.
            getPageCache().put("value", SerializationUtils.toJsonString(ops));
            getPageCache().put("selectRows", SerializationUtils.toJsonString(selectRows));
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        EntryGrid grid = this.getView().getControl("entryentity");
        int[] selectRows = getSelectRows();
        // Null when no operations were found, because nothing was cached under "selectRows".
        if (selectRows != null){
            grid.selectRows(selectRows,0);
        }
    }

    private int[] getSelectRows() {
        String selectRows = getPageCache().get("selectRows");
        if (StringUtils.isNotEmpty(selectRows)) {
            List<Integer> objects = SerializationUtils.fromJsonStringToList(selectRows, Integer.class);
            int[] rows = new int[objects.size()];
            for (int i = 0; i < objects.size(); i++) {
                rows[i] = objects.get(i);
            }
            return rows;
        }
        return null;
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if ("btnok".equalsIgnoreCase(key)) {
            this.returnData();
        }
    }

    private List<Map<String, Object>> getSelectedOperation() {
        List<Map<String, Object>> ops = new ArrayList<Map<String, Object>>(10);
        Map<String, Object> op = null;
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        // Each selected row becomes one map tagged "_Type_" = "verifyoperate", holding the row's
        // code, name and type as strings.
        int[] rowIndexs = entryGrid.getEntryState().getSelectedRows();
        if (rowIndexs.length > 0) {
            for (int rowIndex : rowIndexs) {
                op = new HashMap<String, Object>();
                op.put("_Type_", "verifyoperate");
                op.put("OpCode", this.getModel().getValue("FCode", rowIndex).toString());
                op.put("OpName", this.getModel().getValue("FName", rowIndex).toString());
                op.put("OpType", this.getModel().getValue("Ftype", rowIndex).toString());
                ops.add(op);
            }
        }
        return ops;
    }

    private void returnData() {
        List<Map<String, Object>> data = this.getSelectedOperation();
        // The parent always receives the "verifyoperate" key; the list is empty if no row was
        // selected.
        Map<String, Object> returnData = new HashMap<String, Object>(2);
        returnData.put("verifyoperate", data);
        this.getView().returnDataToParent(returnData);
        this.getView().close();
    }

    private List<String> operateString2List(String operats) {
        List<String> list = new ArrayList<String>();
        if (StringUtils.isNotBlank(operats)) {
            // A blank string gives an empty list. Parts are not trimmed, so "save, submit" yields
            // " submit", which matches no key.
            Collections.addAll(list, operats.split(","));
        }
        return list;
    }
}
