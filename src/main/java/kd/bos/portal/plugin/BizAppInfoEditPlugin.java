/*
 * Edits an application's multilingual name and description in a dialog. afterCreateNewData reads
 * the JSON object passed as the "appinfo" custom parameter and turns its name and description JSON
 * strings into locale strings on the model. Clicking the OK button validates the name. It then
 * returns the edited values, together with the appid, default flag and apps string that were
 * passed in, to the parent view and closes the dialog.
 */
package kd.bos.portal.plugin;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.config.client.util.JSONUtils;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;

import org.apache.commons.lang3.StringUtils;

public class BizAppInfoEditPlugin extends AbstractFormPlugin {

    public static final String APPNAME = "appname";
    private static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";

    @Override
    public void registerListener(EventObject e) {
        // Only btnok is registered here, so click handles that one key and ignores any other.
        this.addClickListeners(new String[]{"btnok"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        JSONObject appInfoObject = (JSONObject) this.getView().getFormShowParameter().getCustomParam("appinfo");
        String nameStr = appInfoObject.getString(APPNAME);
        String descriptionStr = appInfoObject.getString("description");
        // With no name the form opens with empty fields, and the description is not parsed either.
        if(StringUtils.isBlank(nameStr)){
            return;
        }

        try {
            // The name JSON maps language codes to text, e.g. {"en_US":"Sales"} becomes a locale
            // string with that single entry.
            HashMap<String, String> appNameMap = JSONUtils.cast(nameStr,HashMap.class);
            LocaleString appNameLocale = LocaleString.fromMap(appNameMap);

            HashMap<String, String> descriptionMap = new HashMap<>();
            // A blank description becomes an empty map, so the description field is still set, to
            // an empty locale string.
            if(StringUtils.isNotBlank(descriptionStr)) {
                descriptionMap = JSONUtils.cast(descriptionStr,HashMap.class);
            }
            LocaleString descriptionLocale = LocaleString.fromMap(descriptionMap);

            this.getView().getModel().setValue("appname",appNameLocale);
            this.getView().getModel().setValue("appdescription",descriptionLocale);
        }catch (IOException exception){
            throw new KDBizException(ResManager.loadKDString("多语言名称或描述转换出错！",
                    "BizAppInfoEditPlugin_0", BOS_PORTAL_PLUGIN));
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "btnok":
                this.editAppInfo();
                break;
            default:
                break;
        }
    }

    private void editAppInfo() {

        OrmLocaleValue appName = (OrmLocaleValue) this.getModel().getValue(APPNAME);
        // The dialog stays open with a tip when no language holds a non-blank name.
        if (!validMuliTLangTextNotBlank(appName)){
            this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“应用名”。",
                    "BizAppInfoEditPlugin_1", BOS_PORTAL_PLUGIN));
            return;
        }
        // The identity values are read again from the show parameter, so the parent gets back the
        // same appid, default flag and apps string it passed in.
        JSONObject appInfoObject = (JSONObject) this.getView().getFormShowParameter().getCustomParam("appinfo");
        String bizAppid = appInfoObject.getString("appid");
        boolean isSetDefault = (Boolean) appInfoObject.get("issetdefault");
        String apps = appInfoObject.getString("apps");
        OrmLocaleValue description = (OrmLocaleValue) this.getModel().getValue("appdescription");
        Map<String, Object> appInfo = new HashMap<>();
        appInfo.put(APPNAME, appName);
        appInfo.put("description", description);
        appInfo.put("bizappid",bizAppid);
        appInfo.put("issetdefault",isSetDefault);
        appInfo.put("apps",apps);
        this.getView().returnDataToParent(appInfo);
        this.getView().close();
    }

    /**
     * 判断多语字段是否有值
     */
    private boolean validMuliTLangTextNotBlank(OrmLocaleValue ormLocaleValue){
        // An empty value map fails; otherwise one non-blank language is enough, e.g. {zh_CN:"",
        // en_US:"Sales"} passes while {zh_CN:" "} fails.
        if(CollectionUtils.isEmpty(ormLocaleValue)){
            return false;
        }
        return ormLocaleValue.values().stream().anyMatch(StringUtils::isNotBlank);
    }

}
