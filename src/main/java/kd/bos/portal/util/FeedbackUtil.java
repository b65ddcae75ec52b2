/*
 * Shows the bos_portal_feedback form as a modal dialog over the given view.
 */
package kd.bos.portal.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 意见反馈
 */
public class FeedbackUtil {

    private FeedbackUtil() {
    }

    /**
     * 弹出意见反馈页面
     */
    public static void openFeedback(IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_portal_feedback");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }
}
