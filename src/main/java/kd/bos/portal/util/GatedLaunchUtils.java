/*
 * Pushes gray-release app and user settings to a remote management service and reads gray app
 * groups back from it. updateGrayAppUserInfo picks a payload builder by operation type. The
 * builders reload gated_launch_user_app records by primary key where needed, and
 * invokeUpgradeGrayStrategy adds the data center id and posts the payload. Every remote call first
 * gets a token through getMCToken, whose server base comes from the mc.server.url system property,
 * and sends it in the headers built by genMCHeaders. Apart from the logger, no state is kept
 * between calls.
 */
package kd.bos.portal.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.param.constant.OperationTypeEnum;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dc.utils.MCApiUtil;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.StringUtils;

/**
 * 灰度发布工具类
 */
public class GatedLaunchUtils {

    private static Log log = LogFactory.getLog(GatedLaunchUtils.class);

    /**
     * Entry point for save and batch operations. A null map means there was nothing to send, so
     * the remote call is skipped. Any exception, including one from the remote call, is rethrown
     * as a KDException that carries only the original message.
     */
    public static void updateGrayAppUserInfo(DynamicObject[] dynamicObjects, OperationTypeEnum operationTypeEnum) {
        try {
            Map<String, Object> resultMap;
            // SAVE sends a single data entry. Every other operation type, DELETE and ENABLE
            // included, goes through the batch builder.
            if (operationTypeEnum == OperationTypeEnum.SAVE) {
                resultMap = getAddMap(dynamicObjects);
            } else {
                resultMap = getBatchOperationMap(dynamicObjects, operationTypeEnum);
            }
            if (resultMap != null) {
                invokeUpgradeGrayStrategy(resultMap);
            }
        } catch (Exception e) {
            throw new KDException(e.getMessage());
        }
    }

    /**
     * Builds the SAVE payload {accountId, data:[{appIds, appGroup, prodNum, users}]} from freshly
     * loaded records, and returns null for a null or empty array. Only the first loaded record is
     * used, and users is left out when there are no user rows.
     */
    private static Map<String, Object> getAddMap(DynamicObject[] dynamicObjects) {
        Map<String, Object> resultMap = new HashMap<>(16);
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            List<Object> ids =
                    Arrays.stream(dynamicObjects).map(DataEntityBase::getPkValue).collect(Collectors.toList());
            DynamicObject[] gateLaunchObjects = loadGateLaunch(ids);
            DynamicObject dynamicObject = gateLaunchObjects[0];
            String appIds = dynamicObject.getString("appids");
            String appGroup = dynamicObject.getString("version");
            String prodNum = dynamicObject.getString("displayprod");
            DynamicObjectCollection userDynamicObjects =
                    (DynamicObjectCollection) dynamicObject.get("user");
            List<String> userIds = new ArrayList<>(10);
            if (userDynamicObjects != null && userDynamicObjects.size() > 0) {
                for (DynamicObject userDynamicObject : userDynamicObjects) {
                    // User ids come from the fbasedataid_id column of each row in the user
                    // collection and are sent as strings, so 1001 becomes "1001".
                    String userId = String.valueOf(userDynamicObject.getLong("fbasedataid_id"));
                    if (StringUtils.isNotEmpty(userId)) {
                        userIds.add(userId);
                    }
                }
            }
            // accountId is the account of the current request, not a field of the record.
            String accountid = RequestContext.get().getAccountId();
            resultMap.put("accountId", accountid);
            List<Map<String, Object>> dataMapList = new ArrayList<>();
            Map<String, Object> dataMap = new HashMap<>(16);
            dataMap.put("appIds", appIds);
            dataMap.put("appGroup", appGroup);
            dataMap.put("prodNum", prodNum);
            if (!userIds.isEmpty()) {
                dataMap.put("users", userIds);
            }
            dataMapList.add(dataMap);
            resultMap.put("data", dataMapList);
        } else {
            return null;
        }
        return resultMap;
    }

    /**
     * Builds the payload for operations other than SAVE, with one data entry per record in the
     * same shape as getAddMap. Returns null for empty input or when no records were loaded.
     */
    private static Map<String, Object> getBatchOperationMap(DynamicObject[] dynamicObjects,
                                                            OperationTypeEnum operationTypeEnum) {
        Map<String, Object> resultMap = new HashMap<>(16);
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            DynamicObject[] grayApps = null;
            // DELETE uses the passed objects as they are, without a reload. Other types reload the
            // records by primary key and read the fields from the loaded copies.
            if (operationTypeEnum.name().equals(OperationTypeEnum.DELETE.name())) {
                grayApps = dynamicObjects;
            } else {
                List<Object> ids =
                        Arrays.stream(dynamicObjects).map(DataEntityBase::getPkValue).collect(Collectors.toList());
                grayApps = loadGateLaunch(ids);
            }
            if (grayApps == null || grayApps.length <= 0) {
                return null;
            }
            List<Map<String, Object>> dataMapList = new ArrayList<>(grayApps.length);
            for (DynamicObject grayApp : grayApps) {
                String appIds = grayApp.getString("appids");
                String appGroup = grayApp.getString("version");
                String prodNum = grayApp.getString("displayprod");
                // This is written on every pass with the same request account id, so the map holds
                // one accountId however many records there are.
                String accountid = RequestContext.get().getAccountId();
                resultMap.put("accountId", accountid);
                Map<String, Object> dataMap = new HashMap<>(16);
                dataMap.put("appIds", appIds);
                dataMap.put("appGroup", appGroup);
                dataMap.put("prodNum", prodNum);
                // Only ENABLE sends the users list. For other types the entry holds just appIds,
                // appGroup and prodNum, and under ENABLE an empty user collection also leaves
                // users out.
                if (operationTypeEnum.name().equals(OperationTypeEnum.ENABLE.name())) {
                    DynamicObjectCollection userDynamicObjects =
                            (DynamicObjectCollection) grayApp.get("user");
                    List<String> userIds = new ArrayList<>(10);
                    if (userDynamicObjects != null && userDynamicObjects.size() > 0) {
                        for (DynamicObject userDynamicObject : userDynamicObjects) {
                            String userId = String.valueOf(userDynamicObject.getLong("fbasedataid_id"));
                            if (StringUtils.isNotEmpty(userId)) {
                                userIds.add(userId);
                            }
                        }
                        if (!userIds.isEmpty()) {
                            dataMap.put("users", userIds);
                        }
                    }
                }
                dataMapList.add(dataMap);
            }
            resultMap.put("data", dataMapList);
        } else {
            return null;
        }
        return resultMap;
    }

    /**
     * Loads the gated launch records whose id is in ids, with the fields from getSelectedFields.
     * Callers read appids, version, displayprod and user from the result.
     */
    public static DynamicObject[] loadGateLaunch(List<Object> ids) {
        return BusinessDataServiceHelper.load("gated_launch_user_app", getSelectedFields(),
                new QFilter[]{new QFilter("id", "in", ids)});
    }

    private static String getSelectedFields() {
        return "id,appids,displayprod,version,user,enable";
    }


    /**
     * Fetches a new token on every call and sends it under both access_token and accessToken, with
     * api set to true.
     */
    private static Map<String, String> genMCHeaders() {
        // get mc token
        Map<String, String> headers = new HashMap<>(4);
        String token = GatedLaunchUtils.getMCToken();
        headers.put("api", "true");
        headers.put("access_token", token);
        headers.put("accessToken", token);
        return headers;
    }

    /**
     * Posts a JSON body to upgradeLogin.do under the mc.server.url base. The reply must have state
     * equal to success, and its data field holds a JSON string that is parsed a second time to
     * read access_token. Any other state becomes an IOException carrying errorMsg, which is logged
     * with the raw reply and rethrown as a KDException.
     */
    private static String getMCToken() {
        // get token
        String mcUrl = System.getProperty("mc.server.url");
        String api = mcUrl + "/api/upgradeLogin.do";
        // 增加入参
        Map<String, Object> body = new HashMap<>();
        body.put("accountId", "");
        String resp = "";
        try {
            resp = HttpClientUtils.postjson(api, null, JSON.toJSONString(body));
            JSONObject json = JSON.parseObject(resp);
            String state = json.getString("state");
            if (!"success".equals(state)) {
                throw new IOException(String.format("%s", json.getString("errorMsg")));
            }
            JSONObject data = JSON.parseObject(json.getString("data"));
            return data.getString("access_token");
        } catch (IOException e) {
            log.error("getMCToken error, resp: {}", resp, e);
            throw new KDException(e.getMessage());
        }
    }

    /**
     * Adds datacenterId, set to the current account id, to the caller's map, so the body holds the
     * same id under both accountId and datacenterId. It then posts the body to the
     * upgradeGrayStrategy path.
     */
    private static void invokeUpgradeGrayStrategy(Map<String, Object> body) {
        Map<String, String> headers = genMCHeaders();
        String accountId = RequestContext.get().getAccountId();
        body.put("datacenterId", accountId);
        // invoke mc api
        String path = "/kapi/app/mc/upgradeGrayStrategy";
        MCApiUtil.getMCAPIInfo(path, true, headers, body);
    }

    /**
     * Asks the remote service for the gray app groups of the cluster this instance runs in, sent
     * as clusterNumber, and returns the raw result. A KDException from the token fetch or from the
     * call is logged and rethrown unchanged.
     */
    public static Object getGrayAppGroup() throws KDException {
        try {
            String clusterName = Instance.getClusterName();
            Map<String, Object> map = new HashMap<>(2);
            map.put("clusterNumber", clusterName);

            Map<String, String> headers = genMCHeaders();
            String path = "/kapi/app/mc/getGrayAppGroup";
            return MCApiUtil.getMCAPIInfo(path, true, headers, map);
        } catch (KDException e) {
            log.error("getGrayAppGroup error:", e);
            throw e;
        }
    }

}
