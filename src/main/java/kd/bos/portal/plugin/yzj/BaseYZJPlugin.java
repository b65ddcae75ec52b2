/*
 * Builds the address of a Yunzhijia app page and loads it into the form's "iframeap" iframe once
 * data is bound. doYZJ reads a one-shot URL parameter from the main view's page cache under a key
 * built from the session and app id, clears it, and copies it into YZJContext. It then calls
 * getYzjUrl, which returns an empty string unless the account has the YZJ special version. The
 * resulting URL carries a systemEnv value derived from the licensed product ids and, when present,
 * the UTF-8 encoded parameter. Any exception during this shows a localized message instead.
 */
package kd.bos.portal.plugin.yzj;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.yunzhijia.YZJSpecialUtils;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.servicehelper.license.LicenseServiceHelper;

import org.apache.commons.lang.StringUtils;

public class BaseYZJPlugin extends AbstractBasePlugIn{
    
    private static final Log logger = LogFactory.getLog(BaseYZJPlugin.class);

    private String appID = null;

    private String formId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setAppID(String appId) {
        this.appID = appId;
    }

    /**
     * The key joins "urlparam_", the global session id and the app id, so each session and app
     * pair gets its own cache slot; without a request context it returns "".
     */
    public static String getURLParamCacheKey(String appId){
    	String key = "";
    	if(RequestContext.get()!=null){
    		key = "urlparam_" + RequestContext.get().getGlobalSessionId() + appId;
    	}
        return key;
    }

    public String getAppID() {
        return appID;
    }

    @Override
    public void afterBindData(EventObject e) {
        logger.info("afterBindData");
        doYZJ();
    }
    
    /**
     * Uses the parameters held in the current YZJContext, if there are any, as the urlParam for
     * the two-argument overload.
     */
    public static String getYzjUrl(String appID) throws Exception {
		String urlParam = "";
		if(YZJContext.get()!=null && StringUtils.isNotEmpty(YZJContext.get().getUrlParams())){
			urlParam = YZJContext.get().getUrlParams();
		}
		return getYzjUrl(appID, urlParam);
	}
    
    public static String getYzjUrlByUrlParams(String yzjAppid) throws Exception {
    	String urlParam = "";
		if(YZJContext.get()!=null && StringUtils.isNotEmpty(YZJContext.get().getUrlParams())){
			String urlParams = YZJContext.get().getUrlParams();
			boolean urlFlag = urlParams.startsWith("http://") || urlParams.startsWith("https://");
			urlParam= urlFlag ?  urlParams : getYzjUrl(yzjAppid);
			urlParam= urlFlag ? urlParam : addParam(urlParam, "", urlParams);
		}
		else{
			urlParam = getYzjUrl(yzjAppid);
		}
		String systemEnv = getSystemEnv();
		logger.info("systemEnv "+systemEnv);
		urlParam = addParam(urlParam, "systemEnv=", systemEnv);
		Account account = AccountUtils.getCorrectAccount(RequestContext.get().getAccountId(), RequestContext.get().getTenantId());
		// The access permit is appended only for accounts with the YZJ special version and only
		// when it is non-empty.
		if(YZJSpecialUtils.hasYZJSpecialVersion(account)){
			String permit = YZJSpecialUtils.visitPermit(account, RequestContext.get().getUserOpenId());
			if(kd.bos.util.StringUtils.isNotEmpty(permit)){
				urlParam += "&Ticket="+permit;
			}
		}
		// the access ticket is kept out of the log
		logger.info("url::"+StringUtils.substringBefore(urlParam, "&Ticket="));
		return urlParam;
	}
    
    private static String addParam(String urlParam,String param,String value){
    	String url = "";
    	if(urlParam.contains("?")){
    		url= urlParam + "&"+param+value;
    	}
    	else{
    		url= urlParam + "?"+param+value;
    	}
    	return url;
    }
    
    
    public static String getYzjUrl(String appID, String urlParam) throws Exception {
        String yzjUrl = "";
        String tenantId = RequestContext.get().getTenantId();
        String accountId =RequestContext.get().getAccountId();
        Account currentCenter = AccountUtils.getCorrectAccount(accountId, tenantId);
        if (YZJSpecialUtils.hasYZJSpecialVersion(currentCenter)) {
        	yzjUrl = getYZJAppUrl(currentCenter,appID,urlParam);
        }
        return yzjUrl;
    }

	/**
	 * Starts from the platform's app URL, then adds systemEnv with the separator chosen the same
	 * way as addParam.
	 */
	private static String getYZJAppUrl(Account currentCenter, String appID, String urlParam)
			throws UnsupportedEncodingException {
		String yzjUrl;
		yzjUrl = YZJSpecialUtils.getYZJAppUrl(currentCenter, "", appID,null);
		String systemEnv = getSystemEnv();
		logger.info("systemEnv "+systemEnv);
		if (yzjUrl.contains("?")) {
			yzjUrl += "&systemEnv=" + systemEnv;
		} else {
			yzjUrl += "?systemEnv=" + systemEnv;
		}
		if (StringUtils.isNotEmpty(urlParam)) {
			// Encoding keeps any "?", "&" or "=" inside the parameter from splitting the outer
			// query string.
			yzjUrl += "&urlParam=" + URLEncoder.encode(urlParam, "UTF-8");
		}
		return yzjUrl;
	}

	private static String getSystemEnv() {
		// 判断环境
        String systemEnv = "cosmic";
        // systemEnv stays "cosmic" unless a licensed product id matches; when both ids are present
        // the first check wins.
        List<Map<String, String>> productInfos = LicenseServiceHelper.getProductInfos();
        logger.info("yzjProdInfo:" + productInfos);
        List<String> prodIds = productInfos.stream().map(v -> v.get("prodid")).collect(Collectors.toList());
        logger.info("yzjProdIds:" + prodIds);
        if (prodIds.contains("1I6CUBKTC4GY")) { // 星云
            systemEnv = "constellation";
        } else if (prodIds.contains("2D3=SA5XL/92")) { // 银河
            systemEnv = "galaxy";
        }
		return systemEnv;
	}

    @Override
    public void customEvent(CustomEventArgs e) {
        String eventName = e.getEventName();
        String eventArgs = e.getEventArgs();
        // Only a "showTRDForm" event whose JSON arguments carry status "error" acts; it opens the
        // app "wklw_t" through OpenPageUtils with the view, app name and home number.
        if ("showTRDForm".equals(eventName) && StringUtils.isNotEmpty(eventArgs)) {
            JSONObject jObj = JSON.parseObject(eventArgs);
			if ("error".equals(jObj.getString("status"))) {
                String appId = "wklw_t";
                AppInfo app = AppMetadataCache.getAppInfo(appId);
                Map<String, Object> map = new HashMap<>();
                map.put("view", this.getView());
                map.put("appname", app.getName());
                map.put("appmainnumber", app.getHomeNum());
                OpenPageUtils.openApp(app.getNumber(), "", map, this.getView());
            }
        }
    }

    /**
     * 打开云之家页面
     */
    private void doYZJ() {
        IFrame iFrame = this.getControl("iframeap");
        try {
			String urlParam = getView().getMainView().getPageCache().get(getURLParamCacheKey(this.appID));
			logger.info("urlParam:::"+urlParam);
			if(StringUtils.isNotEmpty(urlParam)){
				// Clearing the slot after reading makes the parameter one-shot, so a later bind of
				// the same app in the same session does not reuse it.
				getView().getMainView().getPageCache().put(getURLParamCacheKey(this.appID), "");
				YZJContext context = YZJContext.get();
				if(context != null){
					context.setUrlParams(urlParam);
				}
			}
			// A cached parameter is passed directly; otherwise the one-argument overload falls
			// back to whatever YZJContext holds.
			String yzjUrl = StringUtils.isNotEmpty(urlParam) ? getYzjUrl(this.appID, urlParam) : getYzjUrl(this.appID);
			if(StringUtils.isNotEmpty(yzjUrl)){
				iFrame.setSrc(yzjUrl);
			}
            
            iFrame.setSrc(yzjUrl);
        } catch (Exception ex) {
            logger.error(ex);
            this.getView().showMessage(ResManager.loadKDString("提示", "BaseYZJPlugin_0", "bos-portal-plugin", new Object[0])
            	,ResManager.loadKDString("下游系统连接不成功，请联系系统管理员处理。", "BaseYZJPlugin_1", "bos-portal-plugin", new Object[0])
            	 ,MessageTypes.Default);
        }
    }

}
