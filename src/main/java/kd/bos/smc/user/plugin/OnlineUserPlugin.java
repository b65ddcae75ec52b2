/*
 * Form plugin that lists the current online sessions in an entry grid with a count label. It
 * rebuilds the list when the form opens, when the refresh toolbar button is clicked, and
 * periodically from progress-bar events. The page cache key "time" carries the periodic counter
 * between progress events and is cleared when the form closes.
 */
package kd.bos.smc.user.plugin;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.session.SessionInfo;
import kd.bos.session.service.SessionDBService;

public class OnlineUserPlugin extends AbstractFormPlugin implements ClickListener, ProgresssListener {
    private static Log logger = LogFactory.getLog(OnlineUserPlugin.class);
    /**
     * Threshold the "time" counter must reach before onProgress triggers a refresh.
     */
    private static final int REFRESHTIME = 30;

    private final static String[] parameters = new String[]{"orgId", "accountId", "userId", "userName", "loginTime", "loginIP", "client", "tenantId", "language", "uid", "userOpenId", "userType", "sandboxId", "yzjAppId", "yzjAppTicket", "loginOrg"};

    /**
     * Hooks the progress bar and toolbar so that onProgress and itemClick receive their events.
     */
    @Override
    public void registerListener(EventObject e) {
        ProgressBar pb = getView().getControl("progressbarap");
        pb.addProgressListener(this);
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        renderOnlineUserData();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        if (evt.getItemKey().equals("refresh")) {
            renderOnlineUserData();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        /**
         * 清除pagecache
         */
        IPageCache cache = this.getPageCache();
        if (cache.get("time") != null) {
            cache.remove("time");
        }
    }

    /**
     * The counter goes 20, then 30, then resets to 10 with a refresh, so the first refresh comes
     * on the third event and later ones on every third event.
     */
    @Override
    public void onProgress(ProgressEvent evt) {
        IPageCache cache = this.getPageCache();
        //判断30秒并刷新
        if (null != cache.get("time")) {
            int time = Integer.parseInt(cache.get("time"));
            if (time < REFRESHTIME) {
                cache.put("time", String.valueOf(time + 10));
            } else {
                cache.put("time", "10");
                renderOnlineUserData();
            }
        } else {
            cache.put("time", "20");
        }
    }

    private void renderOnlineUserData() {
        long start = System.currentTimeMillis();
        List<SessionInfo> sessionList = SessionDBService.getAllSessions();
        logger.info(String.format("OnlineUserPlugin--getAllSessions,cost:%sms", System.currentTimeMillis() - start));
        // A null list means the query failed; an empty list falls through to makeLabBySession,
        // which then changes nothing, so the old rows and count stay.
        if (sessionList != null) {
            makeLabBySession(sessionList);
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("查询在线用户失败", "OnlineUserPlugin_0", "bos-smc-plugin", new Object[0]));
        }
    }

    private void makeLabBySession(List<SessionInfo> sessionList) {
        if (sessionList != null && sessionList.size() > 0) {
            IDataModel model = this.getModel();
            int i = 0;
            // Rows are cleared and recreated in one batch, so row i lines up with the i-th
            // session.
            model.deleteEntryData("entryentity");
            model.batchCreateNewEntryRow("entryentity", sessionList.size());
            Date currentTime = new Date();
            for (SessionInfo sessionInfo : sessionList) {
                model.setValue("userid", sessionInfo.getUserId(), i);
                model.setValue("username", sessionInfo.getUserName(), i);
                String loginTimeInSession = sessionInfo.getLoginTime();
                if (loginTimeInSession != null && StringUtils.isNotBlank(loginTimeInSession)) {
                    Date loginTime = DateUtils.parseDate(loginTimeInSession);
                    try {
                        // Whole minutes since login, truncated: a login 90 seconds ago shows 1. If
                        // the subtraction fails, for instance on a null parsed date, the error is
                        // swallowed, onlinetime stays unset and logintime is still written.
                        int onlineTime = (int) ((currentTime.getTime() - loginTime.getTime()) / (1000 * 60));
                        model.setValue("onlinetime", String.valueOf(onlineTime), i);
                    } catch (Exception e) {
                    }
                    model.setValue("logintime", loginTimeInSession, i);
                }
                model.setValue("org", sessionInfo.getOrgId(), i);
                // Tenant is the account of the current request, not a value read from the session.
                model.setValue("tenant", RequestContext.get().getAccountId(), i);
                model.setValue("ip", sessionInfo.getLoginIP(), i);
                i++;
            }
            Label lab = this.getControl("onlinenumber");
            // After the loop i equals the number of sessions, which becomes the online count.
            lab.setText(String.valueOf(i));
        }
    }
}
