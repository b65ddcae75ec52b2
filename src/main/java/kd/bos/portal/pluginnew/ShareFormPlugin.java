/*
 * Builds a share link for the record described in the form's custom parameters and lets the user
 * copy it, share it or regenerate it. afterCreateNewData parses the custom parameters and asks
 * ShareUrlService for a URL that is valid for the number of hours in validtime. It fills the
 * title, url and tips fields and caches both the parsed share info and the URL in the page cache.
 * refreshUrl rebuilds the URL from the cached share info, and click reads the cached URL to send a
 * client action. Buttons therefore work only after afterCreateNewData has stored the cache.
 */
package kd.bos.portal.pluginnew;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.share.ShareUrlService;

/**
 * <p>表单插件
 *
 */
public class ShareFormPlugin extends AbstractFormPlugin {
    private static final String REFRESHURL = "refreshurl";
    private static Log logger = LogFactory.getLog(ShareFormPlugin.class);
    private static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";

    /**
     * The copy action is bound to the control keyed btncancel and the share action to btnok.
     */
    private static final String BTN_COPY = "btncancel";
    private static final String BTN_SHARE = "btnok";
    private static final String TITLE = "title";
    private static final String URL = "url";
    private static final String TIPS = "tips";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{BTN_COPY, BTN_SHARE, REFRESHURL});; // 需要事件的控件，添加监听
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        FormShowParameter fsp = (FormShowParameter) this.getView().getFormShowParameter();
        Object shareInfo = fsp.getCustomParams();
        if(StringUtils.isBlank(shareInfo)) {
            return;
        }
        // The default validity is 24 hours in seconds (86400). A validtime of 1.5 becomes 1.5*3600
        // = 5400 seconds, and the int cast truncates any fraction.
        int validTime = 24 * 3600;
        Object validTimeObj = getModel().getValue("validtime");
        if(validTimeObj != null) {
            validTime =  (int)(Double.parseDouble(validTimeObj.toString()) * 60 * 60);//秒
        }
        try {
            // A missing key makes toString throw, and the catch only logs it. The fields and page
            // cache then stay unset, so every later click shows the missing-link tip.
            Map<String,Object> shareInfoMap = JSONObject.parseObject(shareInfo.toString(), Map.class);
            String formId = shareInfoMap.get("shareFormId").toString();
            String pkId = shareInfoMap.get("sharePkId").toString();
            String billName = shareInfoMap.get("shareBillName").toString();
            RequestContext ctx = RequestContext.get();
            String url = ShareUrlService.createShareUrl(formId, pkId, validTime, ctx.getUserId(), ctx.getLang().name(), ctx.getAccountId());
            String title = String.format(ResManager.loadKDString("%s的分享链接：", "BizAppHomePlugin_15",BOS_PORTAL_PLUGIN, new Object[0]), billName);
            this.getModel().setValue(TITLE, title);
            this.getModel().setValue(URL, url);
            String tips = ResManager.loadKDString("链接有效期为24小时，过期后链接将失效", "BizAppHomePlugin_16",BOS_PORTAL_PLUGIN, new Object[0]);
            this.getModel().setValue(TIPS, tips);
            // The share info is cached so that refreshUrl can rebuild the link without the custom
            // parameters; the URL is cached for click.
            this.getPageCache().put("shareInfo", SerializationUtils.toJsonString(shareInfoMap));
            this.getPageCache().put("url", url);
        } catch (Exception e) {
            logger.error("ShareFormPlugin--getShareInfo--error", e);
        }
    }

    private void refreshUrl() {
        int validTime = 24 * 3600;
        Object validTimeObj = getModel().getValue("validtime");
        if(validTimeObj != null) {
            validTime = (int)(Double.parseDouble(validTimeObj.toString()) * 60 * 60);//秒
        }
        // Exceptions here are not caught, so a missing key in the cached map propagates out of the
        // click handler.
        String shareInfo = this.getPageCache().get("shareInfo");
        if(StringUtils.isNotBlank(shareInfo)) {
            Map<String,Object> shareInfoMap = SerializationUtils.fromJsonString(shareInfo, Map.class);
            String formId = shareInfoMap.get("shareFormId").toString();
            String pkId = shareInfoMap.get("sharePkId").toString();
            String billName = shareInfoMap.get("shareBillName").toString();
            RequestContext ctx = RequestContext.get();
            String url = ShareUrlService.createShareUrl(formId, pkId, validTime, ctx.getUserId(), ctx.getLang().name(), ctx.getAccountId());
            String title = String.format(ResManager.loadKDString("%s的分享链接：", "BizAppHomePlugin_15",BOS_PORTAL_PLUGIN, new Object[0]), billName);
            this.getModel().setValue(TITLE, title);
            this.getModel().setValue(URL, url);
            String tips = ResManager.loadKDString("链接有效期为24小时，过期后链接将失效", "BizAppHomePlugin_16",BOS_PORTAL_PLUGIN, new Object[0]);
            this.getModel().setValue(TIPS, tips);
            // Only url is re-cached; the shareInfo entry keeps the value that afterCreateNewData
            // stored.
            this.getPageCache().put("url", url);
        }
    }

    @Override
    public void click(EventObject evt) {
        Control c = (Control) evt.getSource();
		String key = c.getKey();

        IClientViewProxy proxy = (IClientViewProxy)this.getView().getService(IClientViewProxy.class);
        // The cached URL is checked before the key is examined, so a blank cache shows the
        // missing-link tip for every button, refresh included.
        String url = this.getPageCache().get("url");
        if(StringUtils.isBlank(url)) {
            this.getView().showTipNotification(ResManager.loadKDString("链接不存在", "ShareFormPlugin_0", BOS_PORTAL_PLUGIN));
            return;
        }
        // The client action receives the page id and data.content = url; the action name picks
        // copy or share.
        Map<String, String> data = new HashMap<>(16);
        data.put("content", url);
        Map<String, Object> params = new HashMap<>(16);
        params.put("pageId", this.getView().getPageId());
        params.put("data", data);
        String actionName;
        if (BTN_COPY.equals(key)) {
            actionName = "copyLocal";
        } else if(BTN_SHARE.equals(key)) {
            actionName = "shareFormToYZJ";
        } else if(REFRESHURL.equals(key)) {
            // Refresh returns before addAction, so no client action is sent; the new values reach
            // the page through the model fields.
            refreshUrl();
            return;
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("无效的操作", "ShareFormPlugin_1", BOS_PORTAL_PLUGIN));
            return;
        }
        proxy.addAction(actionName, params);
    }
}
