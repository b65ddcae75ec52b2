/*
 * Serves portal-side data for the current request: the user's display name and avatar, shortcut
 * and entry settings, the licence mode type and an environment name. Each method reads the current
 * user or licence through service helpers and shapes the result into JSON. Failures are logged and
 * turned into null, an empty string or the default environment instead of being thrown, except
 * that loadShortcutsBasedata only catches KDException.
 */
package kd.bos.portal.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.service.IPortalParamService;
import kd.bos.portal.util.ImageUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class PortalParamServiceImpl implements IPortalParamService {
    private static final String NAME = "name";
    private static final String EID = "eid";
    private static final String ID = "id";
    private static final String USERNAME = "username";
    private static final String PICTUREFIELD = "picturefield";
    private static Log log = LogFactory.getLog(PortalParamServiceImpl.class);
    /**
     * Maps licence product ids to environment names; two ids lead to the same name galaxy_pro.
     * Filled once at class load and only read afterwards.
     */
    private static Map<String, String> systemEnvKV = new HashMap<>(8);

    static {
        systemEnvKV.put("1I6CUBKTC4GY", "constellation");
        systemEnvKV.put("1I6COPY94UBO", "cosmic");
        systemEnvKV.put("2D3=SA5XL/92", "galaxy_pro");
        systemEnvKV.put("2D3=SA5XL/93", "galaxy_pro");
    }

    @Override
    public JSONObject getPortalUserInfo() {
        try {
            List<Long> userIds = new ArrayList<>(1);
            userIds.add(RequestContext.get().getCurrUserId());
            List<Map<String, Object>> userInfoList =
                UserServiceHelper.get(userIds, new String[] {ID, EID, USERNAME, PICTUREFIELD, NAME}, null);
            // No user record gives null rather than an empty object.
            if (ObjectUtils.isEmpty(userInfoList)) {
                return null;
            }
            Map<String, Object> user = userInfoList.get(0);
            Map<String, Object> result = new HashMap<>(8);
            Object name = user.get(NAME);
            if (name != null) {
                OrmLocaleValue nameLocalVal = (OrmLocaleValue)name;
                if (nameLocalVal != null) {
                    // Only the zh_CN text of the localized name is sent; a user without a name
                    // yields an object holding only photoUrl.
                    result.put("name", nameLocalVal.get("zh_CN"));
                }
            }
            String imageUrl = ImageUtil.getCurrentUserAvatarPath(true);
            result.put("photoUrl", imageUrl);
            // The map is serialized and parsed again to produce a JSONObject with photoUrl and, if
            // present, name.
            String portalUser = SerializationUtils.toJsonString(result);
            return JSONObject.parseObject(portalUser);
        } catch (Exception e) {
            log.info("PortalParamServiceImpl#getPortalUserInfo error ", e);
        }
        return null;
    }

    /**
     * 获取快捷组件信息
     */
    @Override
    public JSONObject loadShortcutsBasedata() {

        try {
            JSONObject btnSettingJsonObj = new JSONObject();
            JSONArray objects = new JSONArray();
            String selectProperties = "operationnum,shortcut,keycode";// 业务实体属性，不填时会返回所有属性，多个用逗号分隔
            DynamicObject[] dyObjects =
                BusinessDataServiceHelper.load("bd_shortcuts", selectProperties, null, "createdate");
            for (DynamicObject dyObject : dyObjects) {
                JSONObject btnSettingJsonBtn = new JSONObject();
                JSONObject btnSettingJsonshortCut = new JSONObject();
                btnSettingJsonBtn.put("opk", dyObject.get("operationnum"));
                btnSettingJsonshortCut.put("name", dyObject.get("shortcut"));
                // keycode is stored as JSON text and parsed into a nested object.
                btnSettingJsonshortCut.put("info", JSONObject.parseObject(dyObject.get("keycode").toString()));
                btnSettingJsonBtn.put("shortCut", btnSettingJsonshortCut);
                objects.add(btnSettingJsonBtn);
            }
            btnSettingJsonObj.put("btnSetting", objects);
            JSONObject jsonObjAdS = new JSONObject();
            String selectPropertiesAd = "nextfield,nextfieldentry,autotonext,autoaddentry";// 业务实体属性，不填时会返回所有属性，多个用逗号分隔
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bd_advancesetting", selectPropertiesAd,
                new QFilter[] {new QFilter("user.id", "=", RequestContext.get().getCurrUserId())});
            for (DynamicObject object : dynamicObjects) {
                // With several records, later ones overwrite earlier values; with none,
                // advanceSetting is an empty object.
                jsonObjAdS.put("enterToNextField", object.get("nextfield"));
                jsonObjAdS.put("enterToNextFieldInEntry", object.get("nextfieldentry"));
                jsonObjAdS.put("selectedAndAutoToNext", object.get("autotonext"));
                jsonObjAdS.put("autoAddRowInEntry", object.get("autoaddentry"));
            }
            btnSettingJsonObj.put("advanceSetting", jsonObjAdS);
            return btnSettingJsonObj;
        } catch (KDException e) {
            log.info(e.getMessage());
        }
        return null;
    }

    @Override
    public String getSysModeType() {
        String modeType = "";
        try {
            // On failure the empty string set above is returned.
            modeType = String.valueOf(LicenseServiceHelper.getModeType());
        } catch (Exception e) {
            log.error(e);
        }
        return modeType;
    }

    @Override
    public Map<String, Object> getSystemEnvInfo() {
        JSONObject data = new JSONObject();
        // cosmic is the default and stays the answer when no products are listed, none maps to
        // another environment, or the lookup throws.
        String systemEnvForDef = "cosmic";
        data.put("systemEnv", systemEnvForDef);
        try {
            List<Map<String, String>> productInfos = LicenseServiceHelper.getProductInfos();
            if (ObjectUtils.isEmpty(productInfos)) {
                return data;
            }
            for (Map<String, String> productInfo : productInfos) {
                String prodid = productInfo.get("prodid");
                // The first product whose id maps to a name other than cosmic decides; e.g.
                // products mapping to cosmic and then galaxy_pro give galaxy_pro.
                if (StringUtils.isNotBlank(prodid) && systemEnvKV.get(prodid) != null
                    && !systemEnvForDef.equals(systemEnvKV.get(prodid))) {
                    data.put("systemEnv", systemEnvKV.get(prodid));
                    return data;
                }
            }
        } catch (Exception e) {
            log.info("PortalParamServiceImpl#getSystemEnvInfo error " , e);
        }
        return data;
    }
}
