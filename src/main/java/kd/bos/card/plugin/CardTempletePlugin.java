/*
 * Card template plugin that runs the base card's pre-open handling and then marks the form show
 * parameters with isCustomCard set to true.
 */
package kd.bos.card.plugin;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.portal.pluginnew.GridCardPlugin;

/**
 * 卡片模板插件，打开表单前增加自定义卡片参数标识 isCustomCard
 */
public class CardTempletePlugin extends GridCardPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        e.getFormShowParameter().setCustomParam("isCustomCard", Boolean.TRUE);
    }
}
