// Host stand-in: the plugin of the import screen. The override-field options are the fields of the
// bill being imported (custom param "billFormId") with its primary key first.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormMeta;

public class BatchImportPlugin extends AbstractFormPlugin {
    public List<ComboItem> getOverrideFieldsConfig() {
        List<ComboItem> items = new ArrayList<>();
        items.add(new ComboItem(new LocaleString("id"), "id"));
        String bill = getView().getFormShowParameter().getCustomParam("billFormId");
        if (bill != null) {
            FormMeta.load(bill).fields.keySet().forEach(f -> items.add(new ComboItem(new LocaleString(f), f)));
        }
        return items;
    }

    @Override
    public void afterBindData(EventObject e) {
        ComboEdit combo = getControl("overridefields");
        if (combo != null) combo.setComboItems(getOverrideFieldsConfig());
    }
}
