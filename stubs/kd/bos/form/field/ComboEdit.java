// Host stand-in: a combo field; holds the items set on it.
package kd.bos.form.field;

import java.util.List;

public class ComboEdit extends FieldEdit {
    private List<ComboItem> items;

    public void setComboItems(List<ComboItem> items) {
        this.items = items;
        print("items " + items);
    }

    @Override public String state() { return items == null ? null : "items " + items; }
}
