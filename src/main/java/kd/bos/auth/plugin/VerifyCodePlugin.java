/*
 * Runs an SMS verification code dialog. For new data, the service loads the phone number,
 * generates a captcha into "imageap" and sets a localised prompt; after binding, the countdown and
 * its label are hidden. Listeners are added in registerListener: clicks on OK, cancel, get-code
 * and the image go to verifyCodeClick, the progress bar's listener stops the bar and re-enables
 * the get-code button, and the end of the countdown shows the button again.
 */
package kd.bos.auth.plugin;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CountDown;
import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 短信验证码确认插件
 */
public class VerifyCodePlugin extends AbstractFormPlugin implements RowClickEventListener, ClickListener {
    private static final String BTN_OK = "btnok";
    private static final String BTN_GET_CODE = "btn_getcode";
    private static final String PHONE_NEWCOUNTDOWN_AP = "phone_newcountdownap";
    private static final String PHONE_NEWLABEL_AP = "phone_newlabelap";
    
    private SecondConfirmPluginService confirmPluginService;

    @Override
    public void initialize() {
    	confirmPluginService = new SecondConfirmPluginService(this.getView(), this.getModel(), this.getPageCache());
    }

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("btnok", "btncancel", BTN_GET_CODE,"imageap");
        // Pairs the get-code button with its progress bar and with its countdown and label.
        addProgressAndCountDownListener("progressbarap", BTN_GET_CODE, PHONE_NEWCOUNTDOWN_AP, PHONE_NEWLABEL_AP);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        confirmPluginService.loadPhone();
        confirmPluginService.generatorCaptcha("imageap");
        String text = ResManager.loadKDString("本次操作需要验证您的身份，请正确输入【短信验证码】点击确定完成操作。", "VerifyCodePlugin_3", "bos-portal-plugin", new Object[0]);
        confirmPluginService.setConfirmText(text);
    }

    @Override
    public void afterBindData(EventObject e) {
        // The countdown and its label start hidden; in this class only the countdown-end listener
        // changes their visibility, hiding them again when the count ends.
        this.getView().setVisible(Boolean.FALSE, PHONE_NEWCOUNTDOWN_AP, PHONE_NEWLABEL_AP);
    }

    @Override
    public void click(EventObject evt) {
        confirmPluginService.verifyCodeClick(evt, this);
    }

    private void addProgressAndCountDownListener(String progressbarap, String btnKey, String countdownap, String lableap) {
        this.addProgressListener(progressbarap, btnKey);
        this.addCountDownListener(btnKey, countdownap, lableap);
    }

    private void addProgressListener(String progressbarap, String btnKey) {
        ProgressBar progressBar = (ProgressBar) this.getControl(progressbarap);
        // The listener looks the bar up again by key instead of reusing the control captured at
        // registration.
        progressBar.addProgressListener(event -> {
            ProgressBar progressBar1 = (ProgressBar) getControl(progressbarap);
            progressBar1.stop();
            // Enables the get-code button once the progress bar stops.
            getView().setEnable(Boolean.TRUE, btnKey);
        });
    }

    private void addCountDownListener(String btnKey, String countdownap, String lableap) {
        CountDown phoneNewCountDown = (CountDown) this.getControl(countdownap);
        // An anonymous class, so the outer view is reached through VerifyCodePlugin.this.
        phoneNewCountDown.addCountDownListener(new CountDownListener() {
            @Override
            public void onCountDownEnd(CountDownEvent evt) {
                // When the count ends, the get-code button is shown again and the countdown and
                // its label are hidden.
                VerifyCodePlugin.this.getView().setVisible(Boolean.TRUE, btnKey);
                VerifyCodePlugin.this.getView().setVisible(Boolean.FALSE, countdownap);
                VerifyCodePlugin.this.getView().setVisible(Boolean.FALSE, lableap);
            }
        });
    }

}
