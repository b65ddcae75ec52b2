/*
 * Backs the pop-up that introduces the new portal. On creation it sets a background image, a title
 * and an HTML list of feature bullets, then reacts to three buttons. "Use now" refreshes the
 * portal through NewPortalUtils. "Close" and "later" both record in the session that the prompt
 * was handled. On a user's first login they also clear that first-login flag and ask the client to
 * show the home page guide.
 */
package kd.bos.portal.pluginnew.newmainpage;

import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.portal.pluginnew.common.MainPageAbstract;
import kd.bos.portal.util.NewPortalUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.session.SessionManager;

/**
 * description: 新门户体验提示弹出框动态表单
 */
public class NewPortalTipsPlugin extends AbstractFormPlugin {

    private static final String BTN_USENOW = "bar_usenow";
    private static final String BTN_CLOSE = "bar_close";

    private static final String BTN_LATER = "bar_later";

    private static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // All three buttons must be registered here, or click never receives their events.
        this.addClickListeners(BTN_USENOW, BTN_CLOSE,BTN_LATER);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Container container = this.getControl("flexpanelap2");
        container.setBackgroundImg("/images/pc/other/jcfw_368_96.png");
        this.getModel().setValue("title", ResManager.loadKDString("新体验，更贴心", "NewPortalTipsPlugin_0", BOS_PORTAL_PLUGIN));
        Html htmlMsg = (Html) this.getView().getControl("message");
        // The six localized lines are joined with <br/> into one HTML string for the message
        // control.
        htmlMsg.setConent(ResManager.loadKDString("• 导航栏支持下拉切换应用，多页签切换更高效", "NewPortalTipsPlugin_1", BOS_PORTAL_PLUGIN) + "<br/>" +
                ResManager.loadKDString("• 应用页全局可触发，并添加最近打开记录", "NewPortalTipsPlugin_2", BOS_PORTAL_PLUGIN) + "<br/>" +
                ResManager.loadKDString("• 待办和消息单独图标展示，使用更方便", "NewPortalTipsPlugin_3", BOS_PORTAL_PLUGIN) + "<br/>" +
                ResManager.loadKDString("• 右侧工具栏扩展为整栏，常用网站随心放", "NewPortalTipsPlugin_4", BOS_PORTAL_PLUGIN) + "<br/>" +
                ResManager.loadKDString("• 更丰富的表格样式配置，满足多场景查阅诉求", "NewPortalTipsPlugin_5", BOS_PORTAL_PLUGIN) + "<br/>" +
                ResManager.loadKDString("• 更多右键便捷操作，等你来发现", "NewPortalTipsPlugin_6", BOS_PORTAL_PLUGIN));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctl = (Control) evt.getSource();
        String key = ctl.getKey();
        if (BTN_USENOW.equals(key)) {
            NewPortalUtils.refreshPortal(this.getView(), true);
        } else if (BTN_CLOSE.equals(key)||BTN_LATER.equals(key)) {
            // The session flag is written before the first-login check, so it is set even when no
            // guide is shown.
            this.setNewPortalFirstSession();
            long userId = RequestContext.get().getCurrUserId();
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            Boolean isFirstLogin = UserServiceHelper.isFirstLogin(userId);
            if (isFirstLogin) {
                UserServiceHelper.updateFirstLoginFlag(userId);
                IFormView mainView = this.getView().getMainView();
                // The first-login flag has already been cleared at this point, so when there is no
                // main view the guide is skipped while the flag is still updated.
                if (mainView != null) {
                    Map<String, Object> guideItems = MainPageAbstract.getHomepageGuideData(mainView);
                    // The action goes through this pop-up's client proxy, but its data is built
                    // from the main view.
                    proxy.addAction("showGuide", guideItems);
                }
            }
        }
    }

    /**
     * 在会话中记录新门户提示已处理的标志
     */
    private void setNewPortalFirstSession() {
        SessionManager.editSessionValue(RequestContext.get().getGlobalSessionId(), "tempnewportal", "ok");
    }
}
