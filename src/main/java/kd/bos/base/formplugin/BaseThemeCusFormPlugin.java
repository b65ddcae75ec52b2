/*
 * Edits a UI theme record whose JSON content is kept in the hidden content field and shown in a
 * code editor. afterBindData copies the stored JSON into the editor, and for preset themes sends
 * extra control metadata to it. Before the toolbar save runs, beforeItemClick validates the editor
 * text in a fixed order and cancels the save with a tip through validReturn on the first failure.
 * For non-preset themes it also writes the text back to content and derives the color field from
 * theme.@theme-color. After a successful save, switchTheme pushes the current user's theme to the
 * client as a modifyTheme action.
 */
package kd.bos.base.formplugin;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 主题个性化配置
 */
public class BaseThemeCusFormPlugin extends AbstractFormPlugin {

    private static final Log logger = LogFactory.getLog(BaseThemeCusFormPlugin.class);
    private static final String KEY_HIDE_JSON_KEY = "content";
    private static final String KEY_COLOR_KEY = "color";
    private static final String KEY_JSON_KEY = "jsonedit";
    private static final String KEY_MAINBAR = "toolbarap";
    private static final String BTN_SAVE = "bar_save";
    private static final String KEY_ISDEFAULT_KEY = "isdefault";
    private static final String KEY_ENABLE_KEY = "enable";
    private static final String TBL_NAME = "T_BAS_UITheme";
    private static final String KEY_NUMBER_KEY = "number";
    private static final String KEY_THEME_TYPE = "ispreset";//是否内置主题

    public static final String BOS_BASE_FORMPLUGIN = "bos-portal-plugin";



    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Item clicks on the main toolbar reach beforeItemClick, which is the only path to the
        // save checks.
        this.addItemClickListeners(new String[]{KEY_MAINBAR});
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object json = this.getModel().getValue(KEY_HIDE_JSON_KEY);
        if (StringUtils.isNotBlank(json)) {
            CodeEdit codeEdit = (CodeEdit) this.getView().getControl(KEY_JSON_KEY);
            codeEdit.setText(json.toString());
        }
        Object isPreset = this.getModel().getValue(KEY_THEME_TYPE);
        // Boolean.parseBoolean is true only for the text "true" in any case, so any other stored
        // value is treated as not preset.
        if (StringUtils.isNotBlank(isPreset) && Boolean.parseBoolean(isPreset.toString())) {
            Map<String, Object> jsonMap = new HashMap<>();
            jsonMap.put("l", -1);
            this.getView().updateControlMetadata(KEY_JSON_KEY, jsonMap);
        }
    }

    public void beforeItemClick(BeforeItemClickEvent evt) {
        // Only the save item is checked; other toolbar items pass through untouched.
        if (StringUtils.equals(BTN_SAVE, evt.getItemKey())) {
            String json;
            CodeEdit codeEdit = (CodeEdit) this.getView().getControl(KEY_JSON_KEY);
            boolean type = Boolean.parseBoolean(this.getModel().getValue(KEY_THEME_TYPE).toString());
            json = codeEdit.getText();
            if (StringUtils.isBlank(json)) {
                logger.info("主题内容为空");
                validReturn(evt, ResManager.loadKDString("‘主题内容’不能为空。", "BaseThemeCusFormPlugin_0", BOS_BASE_FORMPLUGIN));
                return;
            }
            // Preset themes skip write-back, JSON parsing and color derivation, so their stored
            // content and color are left as they were.
            if (!type && StringUtils.isNotBlank(json)) {
                // Written before parsing, so the model already holds the editor text even if a
                // later check cancels the save.
                this.getModel().setValue(KEY_HIDE_JSON_KEY, json);
                Map<String, Object> theme = null;
                try {
                    Gson gson = new Gson();
                    // The map kept is the one from JSON.parse on the next line. An exception from
                    // either parser, or from a non-object cast, lands in the catch.
                    Map<String, Object> map = gson.fromJson(json, Map.class);
                    map = (Map<String, Object>) JSON.parse(json);
                    theme = (Map<String, Object>) map.get("theme");
                } catch (Exception ex) {
                    logger.info("json转换成map异常, json内容:" + json);
                    validReturn(evt, ResManager.loadKDString("‘主题内容’有误，请检查您的‘主题内容’。", "BaseThemeCusFormPlugin_1", BOS_BASE_FORMPLUGIN));
                    return;
                }
                // The JSON must contain a "theme" object, for example
                // {"theme":{"@theme-color":"#1e90ff"}}.
                if (theme == null) {
                    validReturn(evt, ResManager.loadKDString("‘主题内容’里面必须包含theme。", "BaseThemeCusFormPlugin_2", BOS_BASE_FORMPLUGIN));
                    return;
                }
                if (StringUtils.isBlank(theme.get("@theme-color"))) {
                    validReturn(evt, ResManager.loadKDString("‘主题内容’里面必须包含主题颜色@theme-color", "BaseThemeCusFormPlugin_3", BOS_BASE_FORMPLUGIN));
                    return;
                }
                String color = (String) theme.get("@theme-color");
                // Spaces are stripped before storing, for example "rgb(30, 144, 255)" becomes
                // "rgb(30,144,255)".
                this.getModel().setValue(KEY_COLOR_KEY, color.replace(" ", ""));
            }
            Object isDefault = this.getModel().getValue(KEY_ISDEFAULT_KEY);
            this.getModel().getValue(KEY_NUMBER_KEY);
            Object enable = this.getModel().getValue(KEY_ENABLE_KEY);
            // An enable value of "0" means the theme is disabled, and such a theme may not be
            // saved.
            if (StringUtils.isNotBlank(enable) && "0".equals(enable.toString())) {
                validReturn(evt, ResManager.loadKDString("请先启用主题，禁用状态不允许修改。", "BaseThemeCusFormPlugin_4", BOS_BASE_FORMPLUGIN));
                return;
            }
            Long id = (Long) this.getModel().getValue("id");
            // When the theme being saved is not the default, another default must exist elsewhere,
            // so the system never ends up without one.
            if (StringUtils.isNotBlank(isDefault) && !Boolean.parseBoolean(isDefault.toString())) {
                // Boolean.TRUE.equals(!x) is simply !x, which is true when no other default theme
                // was found.
                if (Boolean.TRUE.equals(!isExistedDefault(id))) {
                    validReturn(evt, ResManager.loadKDString("请先启用一个默认主题，必须有一个默认主题。", "BaseThemeCusFormPlugin_5", BOS_BASE_FORMPLUGIN));
                    return;
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("save", formOperate.getOperateKey())) {
            OperationResult result = args.getOperationResult();
            // The theme is switched only after a save that returned a result marked successful.
            if (result!= null && result.isSuccess()) {
                switchTheme();
            }
        }
    }
    /**
     * 切换主题
     */
    private void switchTheme() {
        // The user id arrives as a string from the request context and is parsed to a long.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        // 修改用户主题
        IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
        Map<String, Object> defaultThemeMap =
                UserServiceHelper.getUserThemeNumAndVerNew(userId);
        // Sends the client the theme map looked up for this user, so the saved theme can take
        // effect without a reload.
        proxy.addAction("modifyTheme", defaultThemeMap);
    }

    /**
     * 操作取消
     */
    private void validReturn(BeforeItemClickEvent evt, String msg) {
        // Shows the message and then cancels the item click, so the save operation does not run.
        this.getView().showTipNotification(msg);
        evt.setCancel(true);
    }

    /**
     * Loads one cached bas_uitheme record with isdefault equal to true. It returns TRUE only when
     * such a record exists and its id differs from the given id. For example, if the current id is
     * 5 and the default found has id 5, it returns FALSE, so clearing the default flag on the only
     * default theme is refused.
     */
    private Boolean isExistedDefault(Long id) {
        QFilter[] qFilter = new QFilter[1];
        qFilter[0] = new QFilter(KEY_ISDEFAULT_KEY, "=", Boolean.TRUE);
        DynamicObject themeObj = BusinessDataServiceHelper.loadSingleFromCache("bas_uitheme", qFilter);
        if (themeObj != null) {
            Long themeId = themeObj.getLong("id");
            if (!id.equals(themeId)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
