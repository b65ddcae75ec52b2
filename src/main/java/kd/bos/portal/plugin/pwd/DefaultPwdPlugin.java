/*
 * Form plugin for changing the account's default initial password. It builds one DefaultPwdService
 * in initialize and forwards each form event to it. preOpenForm blocks users who fail the admin
 * check before the form opens, and the service repeats that check when edit is pressed.
 */
package kd.bos.portal.plugin.pwd;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 默认密码缺省参数
 */
public class DefaultPwdPlugin extends AbstractFormPlugin implements ClickListener {

    private DefaultPwdService defaultPwdService;

    @Override
    public void initialize() {
        // The service must exist before any other event, since every handler below calls it.
        // Registering this plugin on the toolbar and the password fields is what routes their
        // clicks into click.
        defaultPwdService = new DefaultPwdService(this.getView(), this.getModel(), this.getPageCache());
        defaultPwdService.addClickListener(this);

    }

    @Override
    public void beforeBindData(EventObject e) {
        defaultPwdService.beforeBindData();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        defaultPwdService.renderData();
    }

    @Override
    public void click(EventObject evt) {
        defaultPwdService.textClick(evt);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        defaultPwdService.afterDoOperation(args, this);
    }

    //打开前判断是否是虚拟管理员
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        boolean isAdminUser = PermissionServiceHelper.isAdminUser(RequestContext.get().getCurrUserId(),"10");
        // A failed check cancels opening and shows the localized message in place of the form.
        if (!isAdminUser){
            e.setCancel(true);
            e.setCancelMessage(ResManager.loadKDString("有权虚拟管理员才能使用该功能。",
                    "DefaultPwdService_20", DefaultPwdService.BOS_PORTAL_PLUGIN));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        defaultPwdService.changeValue(e);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
       // Receives the save confirmation because the service registers its dialog callback against
       // this plugin.
       defaultPwdService.confirmCallBack(event);
    }

}
