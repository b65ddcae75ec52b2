/*
 * Gathers what a jump into the ops service needs: a product instance code from the license, the
 * current user's phone, and the service URL from a system property. cloudLadderAuth passes the
 * phone and code to the ladder BOS service.
 */
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * 云平台跳转工具
 */
public class CloudLadderSkipUtils {

    private static final Log LOGGER = LogFactory.getLog(CloudLadderSkipUtils.class);

    private CloudLadderSkipUtils() {
    }

    /**
     * 产品实例编码：产品信息中的第一个值，无产品信息时为空串
     */
    public static String getProdInstCode() {
        Map<String, String> productInfo = LicenseServiceHelper.getProductInfo();
        // With several products, whichever value the returned map iterates first is taken.
        return productInfo == null || productInfo.isEmpty() ? "" : productInfo.values().iterator().next();
    }

    /**
     * 运维服务认证：以当前用户手机号及产品实例向运维服务申请跳转令牌，返回 {msg, error, token}；运维服务不可用时为null
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> cloudLadderAuth() {
        try {
            return (Map<String, Object>) DispatchServiceHelper.invokeBOSService("ladder", "OpsAuthService", "auth",
                    getOPSPhone(), getProdInstCode());
        } catch (KDException e) {
            LOGGER.error("cloudLadderAuth error", e);
            return null;
        }
    }

    /**
     * 当前用户手机号，运维服务以此识别用户
     */
    public static String getOPSPhone() {
        DynamicObject user = BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user", "phone");
        return user == null ? "" : user.getString("phone");
    }

    /**
     * 运维服务地址（设置 cloudladder.ops.url），以"/"结尾
     */
    public static String getOPSUrl() {
        String url = System.getProperty("cloudladder.ops.url", "");
        // An unset property yields "/" alone, since the empty default gets a slash appended.
        return url.endsWith("/") ? url : url + "/";
    }
}
