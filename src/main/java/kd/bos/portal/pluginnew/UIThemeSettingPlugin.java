/*
 * Shows and saves two mobile theme switches on a settings form. The checkboxfield switch is kept
 * as a string row keyed enableMobileTheme in T_BAS_DEFAULT_PARAMS, read and written with direct
 * SQL. The enable_mob_design_theme switch is a public system parameter, read from the parameter
 * cache and saved through SystemParamServiceHelper. afterCreateNewData loads both and writes a
 * default when none exists: off for the first, on for the second. A click saves both switches and
 * closes the view.
 */
package kd.bos.portal.pluginnew;

import java.sql.ResultSet;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import org.jetbrains.annotations.NotNull;

public class UIThemeSettingPlugin extends AbstractFormPlugin {

    /**
     * Public system parameter key that stores the design-theme switch; it differs from the form
     * field key enable_mob_design_theme.
     */
    private static final String ENABLE_MOB_DESIGN_THEME_SYS = "enable_mob_design_theme_s";

    /**
     * 手机端设计主题配色（新）
     */
    private static final String ENABLE_MOB_DESIGN_THEME_FORM = "enable_mob_design_theme";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"btnok"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //初始化开关按钮
        this.initEnableMobileTheme();
        // 初始化手机端设计主题插件开关
        this.initEnableMobDesignThemeColor();
    }

    /**
     * 初始化 手机端设计主题 插件开关
     */
    private void initEnableMobDesignThemeColor() {
        // An empty Optional means the parameter was never saved, so it is saved as true and later
        // loads find a value.
        Optional<Boolean> enableOp = this.isEnableMobDesignThemeColor();
        if (!enableOp.isPresent()) {
            // 未设置过 默认开启
            insertMobDesignThemeSwitch();
            getModel().setValue("enable_mob_design_theme", true);
            return;
        }
        if (enableOp.get()) {
            getModel().setValue("enable_mob_design_theme", true);
        } else {
            getModel().setValue("enable_mob_design_theme", false);
        }
    }

    private void insertMobDesignThemeSwitch() {
        Map<String, Object> addNewParam = new HashMap<>();
        addNewParam.put(ENABLE_MOB_DESIGN_THEME_SYS, true);
        SystemParamServiceHelper.savePublicParameter(addNewParam);
    }

    public Optional<Boolean> isEnableMobDesignThemeColor() {
        Boolean enable = (Boolean) SystemParamServiceHelper.loadPublicParameterFromCache(ENABLE_MOB_DESIGN_THEME_SYS);
        // 封装Optional对象
        return Optional.ofNullable(enable);
    }

    private void initEnableMobileTheme() {
        //不存在数据时,存储一条数据，默认开关关闭
        String themeSettingSql = getMobileThemeSettingSql();
        // ResultSet::next returns true when at least one row matches, so this query only checks
        // that the row exists; a second query reads the value.
        boolean isHaveData = DB.query(DBRoute.base, themeSettingSql, ResultSet::next);
        if (!isHaveData) {
            insertData(false);
            getModel().setValue("checkboxfield", false);
        } else {
            // The stored string, normally "true" or "false", is set on the checkbox as is; "false"
            // is used if the second query returns no row.
            String enableMobileTheme = DB.query(DBRoute.base, themeSettingSql, rs -> {
                if (rs.next()) {
                    return rs.getString("fparam_value");
                }
                return "false";
            });
            getModel().setValue("checkboxfield", enableMobileTheme);
        }
    }

    @NotNull
    private String getMobileThemeSettingSql() {
        return "select fparam_value from T_BAS_DEFAULT_PARAMS where fparam_key = 'enableMobileTheme'";
    }

    /**
     * 按钮单击事件
     *
     * @param evt 事件对象
     */
    @Override
    public void click(EventObject evt) {
        // The button key is not checked, so every click delivered here runs both saves and then
        // closes the view.
        super.click(evt);

        /*更新手机端主题开关*/
        updateMobThemeSwitch();
        /*更新手机端设计主题颜色设置（新）*/
        this.updateMobDesignThemeSwitch();

        //更新后关闭当前页面
        getView().close();
    }

    /**
     * 更新 手机端主题 插件开关
     */
    private void updateMobThemeSwitch() {
        // Only an existing row is updated; if the row is absent nothing is written.
        // afterCreateNewData normally inserts the row first.
        Boolean choose = (Boolean) getModel().getValue("checkboxfield");
        //存在数据时，更新状态
        String themeSettingSql = getMobileThemeSettingSql();
        boolean isHaveData = DB.query(DBRoute.base, themeSettingSql, ResultSet::next);
        if (isHaveData) {
            updateData(choose);
        }
    }

    /**
     * 更新 手机端设计主题 插件开关
     */
    private void updateMobDesignThemeSwitch() {
        Boolean designTheme = (Boolean) getModel().getValue("enable_mob_design_theme");
        Map<String, Object> updateParam = new HashMap<>();
        updateParam.put(ENABLE_MOB_DESIGN_THEME_SYS, designTheme);
        SystemParamServiceHelper.savePublicParameter(updateParam);
    }

    private void insertData(Boolean choose) {
        // Boolean.toString stores the switch as the text "true" or "false", the same form that
        // initEnableMobileTheme reads back.
        String insertSql = "insert into T_BAS_DEFAULT_PARAMS (fparam_key, fparam_value, fparam_type) values('enableMobileTheme', ?, '1');";
        DB.execute(DBRoute.base, insertSql, new Object[]{Boolean.toString(choose)});
    }

    private void updateData(Boolean choose) {
        String updateSql = "update T_BAS_DEFAULT_PARAMS set fparam_value=? where fparam_key='enableMobileTheme';";
        DB.execute(DBRoute.base, updateSql, new Object[]{Boolean.toString(choose)});
    }
}
