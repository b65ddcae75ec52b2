// Host stand-in: a page of a tab; prints its caption.
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;

public class TabPage extends Container {
    public void setText(LocaleString text) {
        print("text " + text.getLocaleValue());
    }
}
