/*
 * Supplies the new-portal versions of the personal settings hooks. These cover a theme picker fed
 * as data to a custom control, visibility of the user-center entry and of the org and account
 * panels, and the controls used to switch back to the old portal. initTheme and switchTheme build
 * the same list of id/description/colorValue/isSelected maps. They differ only in where the
 * selected number comes from: the user's stored theme on first show, or the key just chosen in
 * switchTheme. switchTheme also saves that key and tells the client to apply it.
 */
package kd.bos.portal.pluginnew.newmainpage;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.common.BaseAppParameterServiceHelper;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IClientViewProxy;
import kd.bos.portal.pluginnew.common.PersonalSettingAbstract;
import kd.bos.portal.service.factory.MenuModeFactory;
import kd.bos.servicehelper.user.UserServiceHelper;

public class PersonalSettingNewPlugin extends PersonalSettingAbstract {


    @Override
    public boolean isNewPortal() {
        return true;
    }

    @Override
    public void initTheme(DynamicObject[] theme) {
        // With no themes, the control's data is left untouched.
        if (theme == null || theme.length == 0) {
            return;
        }
        String userId = RequestContext.get().getUserId();
        Map<String, Object> themeMap = UserServiceHelper.getUserThemeNumAndVerNew(Long.valueOf(userId));
        String selectedNum = (String) themeMap.get("themeNum");
        CustomControl customControl = this.getControl("themecustomcontrol");
        List<Map<String, Object>> list = new ArrayList<>(theme.length);
        for (DynamicObject dynamicObject : theme) {
            Map<String, Object> map = new HashMap<>(16);
            String number = dynamicObject.getString("number");
            LocaleString name = new LocaleString(dynamicObject.get("name").toString());
            String color = dynamicObject.getString("color");
            map.put("id", number);
            map.put("description", name);
            map.put("colorValue", color);
            boolean isSelect = false;
            // Only entries whose number equals the stored number are marked. For example, stored
            // "blue" among ["blue","green"] gives isSelected true, then false.
            if (selectedNum.equals(number)) {
                isSelect = true;
            }
            map.put("isSelected", isSelect);
            list.add(map);
        }
        customControl.setData(list);
    }


    // 个人中心入口显示设置
    @Override
    public void userCenterDisplay() {
        Map<String, Object> paramMap = BaseAppParameterServiceHelper.getParameterFromCache();
        Object isEnableUserCenter = paramMap.get("isenableusercenter");
        // The entry is hidden when the parameter is absent or blank, or when Boolean.parseBoolean
        // reads it as false (for example "yes"). Only a case-insensitive "true" keeps it visible.
        if (StringUtils.isBlank(isEnableUserCenter) || !Boolean.parseBoolean(isEnableUserCenter.toString())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"btn_usercenter", "labelap3211"});
        }

    }

    @Override
    public void switchTheme(String args) {
        // Empty args, or args without a "key", are ignored, so no theme is saved.
        if (StringUtils.isEmpty(args)) {
            return;
        }
        Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(args, Map.class);
        if (map.get("key") == null) {
            return;
        }
        String themeValue = map.get("key").toString();
        DynamicObject[] theme = getEnableThemeListSort();
        long userId = RequestContext.get().getCurrUserId();
        // The theme is saved first, so the map read back for the client at the end is fetched
        // after the change.
        UserServiceHelper.setUserTheme(Long.valueOf(userId), themeValue);
        //更新自定义控件主题高亮
        CustomControl customControl = this.getControl("themecustomcontrol");
        List<Map<String, Object>> list = new ArrayList<>(theme.length);
        for (DynamicObject dynamicObject : theme) {
            Map<String, Object> dataMap = new HashMap<>(16);
            String number = dynamicObject.getString("number");
            LocaleString name = new LocaleString(dynamicObject.get("name").toString());
            String color = dynamicObject.getString("color");
            dataMap.put("id", number);
            dataMap.put("description", name);
            dataMap.put("colorValue", color);
            boolean isSelect = false;
            // The highlight follows the requested key rather than a stored value, so a key that
            // matches no enabled theme leaves nothing selected.
            if (themeValue.equals(number)) {
                isSelect = true;
            }
            dataMap.put("isSelected", isSelect);
            list.add(dataMap);
        }
        customControl.setData(list);


        //通知前端
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        Map<String, Object> defaultThemeMap = UserServiceHelper.getUserThemeNumAndVerNew(userId);
        // The client receives the map read back from the user service, not the raw args.
        proxy.addAction("modifyTheme", defaultThemeMap);
    }

    @Override
    public String[] getSwitchPortalBtn() {
        return new String[]{"btn_oldportal", "labelap4"};
    }

    // 根据菜单模式隐藏组织和账套面板
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Runs after the superclass setup. When MenuModeFactory.accountAndOrgVisible() returns
        // true, both panels are hidden.
        if(MenuModeFactory.accountAndOrgVisible()){
            this.getView().setVisible(Boolean.FALSE, new String[]{"unitflexpanelap", "accountflexpanelap"});
        }
    }
}
