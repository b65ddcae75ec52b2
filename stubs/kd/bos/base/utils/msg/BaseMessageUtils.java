// Host stand-in: work done while the page shows its loading mask.
package kd.bos.base.utils.msg;

import kd.bos.form.IFormView;

public class BaseMessageUtils {
    public static void showLoading(IFormView view, Runnable work) {
        work.run();
    }
}
