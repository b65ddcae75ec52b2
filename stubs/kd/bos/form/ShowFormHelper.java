// Host stand-in: builds the parameter of a list that picks rows of an entity.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    public static ListShowParameter createShowListForm(String entity, boolean multi) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_listf7");
        p.setBillFormId(entity);
        p.setMultiSelect(multi);
        p.setLookUp(true);
        p.getOpenStyle().setShowType(ShowType.Modal);
        return p;
    }

    public static ListShowParameter createShowListForm(String entity, boolean multi, int f7Style, boolean lookUp) {
        ListShowParameter p = createShowListForm(entity, multi);
        p.setLookUp(lookUp);
        return p;
    }
}
