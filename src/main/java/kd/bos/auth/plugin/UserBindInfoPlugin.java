/*
 * Shows the details of a user's bound multi-authorisation scheme. The service built in initialize
 * fills the form in afterBindData, once data binding is done.
 */
package kd.bos.auth.plugin;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 多重授权--》用户绑定方案详情
 *
 */
public class UserBindInfoPlugin extends AbstractFormPlugin {
	
	private SecondConfirmPluginService confirmPluginService;
	
	@Override
	public void initialize() {
		confirmPluginService = new SecondConfirmPluginService(this.getView(), this.getModel(), this.getPageCache());
	}
	
    @Override
    public void afterBindData(EventObject e) {
        confirmPluginService.showUserBindInfo();
    }
}
