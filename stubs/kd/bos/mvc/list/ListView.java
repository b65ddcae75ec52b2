// Host stand-in: the view of a list form.
package kd.bos.mvc.list;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormMeta;

public class ListView extends AbstractListView {
    public ListView(FormShowParameter param, FormMeta meta) {
        super(param, meta);
    }
}
