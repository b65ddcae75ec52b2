/*
 * Drives a form that asks the user to confirm their identity with an email verification code. All
 * work is handed to SecondConfirmPluginService, which is built in initialize over this form's
 * view, model and page cache. On new data it loads the email, draws a captcha into imageap and
 * sets the prompt text. Every registered button click is passed to verifyEmailClick. The countdown
 * and its label stay hidden until the service shows them, and they are swapped back for the
 * get-code button when the countdown ends.
 */
package kd.bos.auth.plugin;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CountDown;
import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 密保邮箱插件
 */
public class VerifyEmailPlugin extends AbstractFormPlugin implements RowClickEventListener, ClickListener {

	private static final String BTN_OK = "btnok";
	private static final String BTN_GET_CODE = "btn_getcode";
	private static final String EMAIL_NEWCOUNTDOWN_AP = "email_newcountdownap";
	private static final String EMAIL_NEWLABEL_AP = "email_newlabelap";

	private SecondConfirmPluginService confirmPluginService;

	@Override
	public void initialize() {
		// Built in initialize so that it exists before afterCreateNewData and click, which both
		// dereference it without a null check.
		this.confirmPluginService = new SecondConfirmPluginService(this.getView(), this.getModel(), this.getPageCache());
	}

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners(new String[] { BTN_OK, "btncancel", BTN_GET_CODE, "imageap" });
		/**
		 * 给按钮添加倒计时监听器
		 */
		this.addCountDownListener(BTN_GET_CODE, EMAIL_NEWCOUNTDOWN_AP, EMAIL_NEWLABEL_AP);

	}

	@Override
	public void afterCreateNewData(EventObject e) {
        confirmPluginService.loadEmail();
        confirmPluginService.generatorCaptcha("imageap");
		String text = ResManager.loadKDString("本次操作需要验证您的身份，请正确输入【邮箱验证码】点击确定完成操作。", "VerifyEmailPlugin_0", "bos-portal-plugin");
		confirmPluginService.setConfirmText(text);
	}

	@Override
	public void afterBindData(EventObject e) {
		// Start with only the get-code button visible. onCountDownEnd returns the form to this
		// same state.
		this.getView().setVisible(Boolean.FALSE,new String[]{EMAIL_NEWCOUNTDOWN_AP, EMAIL_NEWLABEL_AP});
	}


	@Override
	public void click(EventObject evt) {
		confirmPluginService.verifyEmailClick(evt, this);
	}


	/**
	 * The control under countdownap is cast to CountDown, so the key must name a countdown
	 * control. When it reaches zero the button under btnKey is shown again and both countdown
	 * pieces are hidden, letting the user request a new code.
	 */
	private void addCountDownListener(String btnKey, String countdownap, String lableap) {
		CountDown phoneNewCountDown = (CountDown) getControl(countdownap);
		phoneNewCountDown.addCountDownListener(new CountDownListener() {
			@Override
			public void onCountDownEnd(CountDownEvent evt) {
				VerifyEmailPlugin.this.getView().setVisible(Boolean.TRUE,new String[]{btnKey});
				VerifyEmailPlugin.this.getView().setVisible(Boolean.FALSE,new String[]{countdownap});
				VerifyEmailPlugin.this.getView().setVisible(Boolean.FALSE,new String[]{lableap});
			}
		});
	}


}
