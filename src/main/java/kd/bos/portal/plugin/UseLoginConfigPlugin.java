/*
 * Sets the login page's logo image once the client is ready. The form registers a named client
 * callback after creating its data. When that callback arrives, the custom logo URL for the
 * "appNumber" show parameter is fetched from UseLoginConfigService and applied to the "logo" image
 * control.
 */
package kd.bos.portal.plugin;

import java.util.EventObject;

import kd.bos.form.control.Image;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.portal.service.UseLoginConfigService;

public class UseLoginConfigPlugin extends AbstractFormPlugin {
	private static final String LOGO = "logo";
	
	private static final String LOGINCONFIGLOGO = "loginconfiglogo";

	@Override
	public void afterCreateNewData(EventObject event) {
		// The logo is not set here; it waits for the client to answer this named callback.
		getView().addClientCallBack(LOGINCONFIGLOGO);
	}

	@Override
	public void clientCallBack(ClientCallBackEvent e) {
		if (LOGINCONFIGLOGO.equals(e.getName())) {
			setLogoUrl();
		}
	}

	private void setLogoUrl() {
		UseLoginConfigService useLoginConfigService = new UseLoginConfigService();
		String appNumber = (String) getView().getFormShowParameter().getCustomParam("appNumber");
		String url = useLoginConfigService.getCustomLogo(appNumber);
		Image logo = (Image) getControl(LOGO);
		// A form without a logo control skips silently, after the URL has already been fetched.
		if (logo == null) {
			return;
		}
		logo.setUrl(url);
	}

}
