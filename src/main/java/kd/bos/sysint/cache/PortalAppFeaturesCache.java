/*
 * Serves an app's new-feature notice from a distributed cache. On a miss it fetches the notice
 * from the knowledge service, and it caches even an empty answer, as "{}". A per-user flag is
 * stored under the app's key with the user id as field. It records whether that user closed or
 * viewed the notice, and the feature's update time at that point. getUserAppFeatureFlag compares
 * that stored time with the feature's current updatetime to decide whether the notice shows again.
 */
package kd.bos.sysint.cache;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.sysint.servicehelper.KnowledgeServiceHelper;
import kd.bos.util.HttpClientUtils;

/**
 * 应用新特性缓存：应用的新特性{id, url, title, updatetime}由知识库发布(GET {知识库地址}/knowledge/appfeature/{应用编码})，
 * 用户看过(关闭)新特性时记下其更新时间，新特性再次更新前不再提示该用户
 */
public class PortalAppFeaturesCache {

    private static final Log logger = LogFactory.getLog(PortalAppFeaturesCache.class);

    private static final String FEATURE_KEY = "appfeature_";

    private static final String USER_FLAG_KEY = "appfeature_userflag_";

    private final DistributeSessionlessCache cache =
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("portalAppFeatures");

    /**
     * 应用的新特性，没有时为空Map
     */
    public Map<String, Object> getAppFeatrue(String appNumber) {
        String feature = cache.get(FEATURE_KEY + appNumber);
        if (feature == null) {
            try {
                feature = HttpClientUtils.get(KnowledgeServiceHelper.getServerUrl() + "/knowledge/appfeature/" + appNumber);
            } catch (IOException e) {
                logger.error("getAppFeatrue error", e);
                // A failed fetch is not cached, so the next call tries again.
                return new JSONObject();
            }
            // A blank answer is stored as "{}", so an app without features is not fetched again on
            // every call.
            feature = feature == null || feature.trim().isEmpty() ? "{}" : feature;
            cache.put(FEATURE_KEY + appNumber, feature);
        }
        JSONObject json = JSON.parseObject(feature);
        // Guards against a body that parses to null.
        return json == null ? new JSONObject() : json;
    }

    public Date getAppFeatureLastUpdateTime(String appNumber) {
        // The cast holds because getAppFeatrue returns only JSONObject instances; a missing
        // updatetime gives null.
        return ((JSONObject) getAppFeatrue(appNumber)).getDate("updatetime");
    }

    /**
     * 用户是否要看到应用的新特性：有新特性，且用户未关闭过或关闭后新特性又更新了
     */
    public boolean getUserAppFeatureFlag(long userId, String appNumber) {
        if (getAppFeatrue(appNumber).isEmpty()) {
            return false;
        }
        // No stored flag means the user never closed or viewed this app's notice, so it shows.
        String userFlag = cache.get(USER_FLAG_KEY + appNumber, String.valueOf(userId));
        if (userFlag == null) {
            return true;
        }
        JSONObject flag = JSON.parseObject(userFlag);
        Date updateTime = getAppFeatureLastUpdateTime(appNumber);
        Date seenTime = flag.getDate("updatetime");
        // Shows when the stored flag is true, or when the feature has an update time later than
        // the recorded one. A missing flag reads as false; && binds before ||.
        return flag.getBooleanValue("flag") || updateTime != null && (seenTime == null || updateTime.after(seenTime));
    }

    public void updateUserAppFeatureFlag(long userId, String appNumber, Boolean flag, Date updateTime) {
        JSONObject userFlag = new JSONObject();
        userFlag.put("flag", flag);
        userFlag.put("updatetime", updateTime);
        // The stored updateTime is what getUserAppFeatureFlag later compares with the feature's
        // current one.
        cache.put(USER_FLAG_KEY + appNumber, String.valueOf(userId), userFlag.toJSONString());
    }
}
