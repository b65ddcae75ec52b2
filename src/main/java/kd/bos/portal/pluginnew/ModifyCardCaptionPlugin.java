/*
 * A dialog plugin for editing a card caption. On open it reads the caption the caller passed as a
 * map-entry string, converts it to a LocaleString with CardUtils and loads it into the caption
 * field. When OK is clicked it converts the field back into a map-entry string, returns that to
 * the parent form and closes.
 */
package kd.bos.portal.pluginnew;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 修改卡片标题：打开时带入标题的Map项串，确定时返回修改后的Map项串
 */
public class ModifyCardCaptionPlugin extends AbstractFormPlugin {

    private static final String FIELD_CAPTION = "caption";
    private static final String BTN_OK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String entryStr = this.getView().getFormShowParameter().getCustomParam(FIELD_CAPTION);
        LocaleString caption = CardUtils.getLocaleStrFromMapEntryStr(entryStr);
        // If the conversion yields null, the field keeps whatever value the new data started with.
        if (caption != null) {
            this.getModel().setValue(FIELD_CAPTION, caption);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void click(EventObject e) {
        super.click(e);
        if (BTN_OK.equals(((Control) e.getSource()).getKey())) {
            // The field value is read as a map from locale to text and rebuilt into a LocaleString
            // before it is serialised back.
            LocaleString caption = LocaleString.fromMap((Map<String, ?>) this.getModel().getValue(FIELD_CAPTION));
            this.getView().returnDataToParent(CardUtils.getMapEntryStrFromLocaleString(caption));
            this.getView().close();
        }
    }
}
