/*
 * Shows the bos_advancesetting shortcut settings form as a modal dialog over the given view.
 */
package kd.bos.portal.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 快捷键工具
 */
public class ShortCutUtils {

    private ShortCutUtils() {
    }

    /**
     * 打开快捷键高级设置
     */
    public static void showAdvancesetting(IFormView view) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("bos_advancesetting");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(fsp);
    }
}
