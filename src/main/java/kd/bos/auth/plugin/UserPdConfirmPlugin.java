/*
 * Runs the password re-entry dialog needed before an operation. For new data, the service first
 * sets the user and then shows a localised prompt, and clicks on OK or cancel go to
 * userPdConfirmClick together with this plugin.
 */
package kd.bos.auth.plugin;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 二次密码确认插件
 *
 */
public class UserPdConfirmPlugin extends AbstractFormPlugin {
    private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";
    private static final String BTN_OK = "btnok";

    private static final Log LOG = LogFactory.getLog(UserPdConfirmPlugin.class);
    private SecondConfirmPluginService confirmPluginService;
    
    @Override
    public void initialize() {
    	confirmPluginService = new SecondConfirmPluginService(this.getView(), this.getModel(), this.getPageCache());
    	this.addClickListeners("btnok", "btncancel");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
    	// Uses the creation event to set the user before the prompt text is shown.
    	confirmPluginService.userPdSetUser(e);
        String text = ResManager.loadKDString("本次操作需要验证您的身份，请正确输入【密码】点击确定完成操作。", "UserPdConfirmPlugin_4", "bos-portal-plugin", new Object[0]);
        confirmPluginService.setConfirmText(text);
    }

    @Override
    public void click(EventObject evt) {
    	confirmPluginService.userPdConfirmClick(evt, this);

    }
}
