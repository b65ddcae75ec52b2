/*
 * Base plugin for the favourites settings form. It fills an entry grid with every menu that has a
 * form, across every business app the current user may use, and ticks the menus already marked as
 * favourites. It keeps a count label in step through the subclass's setLabelCount. On OK, each row
 * is saved or removed according to its tick and the marked count is returned to the parent. Every
 * click on a listened button closes the form.
 */
package kd.bos.portal.pluginnew.common;

import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.portal.service.PortalMenuService;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 收藏设置：列出用户有权限的应用菜单，勾选为收藏，确定后保存
 */
public abstract class PortalCollectSetAbstract extends AbstractFormPlugin {

    private static final String ENTRY = "entryentity";
    private static final String MARKED = "marked";
    private static final String BTN_OK = "btnok";
    private static final String BTN_CANCEL = "btncancel";

    private PortalMenuService menuService;

    /**
     * 收藏数量标签
     */
    public abstract String getLabelCountKey();

    /**
     * 是否是新门户
     */
    public abstract boolean isNewPortal();

    /**
     * 显示收藏数量
     */
    public abstract void setLabelCount(int sum);

    @Override
    public void initialize() {
        this.menuService = new PortalMenuService(getPageCache());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK, BTN_CANCEL);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Long userId = RequestContext.get().getCurrUserId();
        List<String> appIds = PermissionServiceHelper.getUserBizApps(userId);
        // Ids of the user's current favourites, collected into a set so the per-row contains check
        // below is a quick lookup.
        Set<Object> markedMenuIds = menuService.getFavoriteDatas(userId, appIds).stream()
                .map(menu -> menu.get("id")).collect(Collectors.toSet());
        IDataModel model = this.getModel();
        // Rows are filled between beginInit and endInit, and the count label is set explicitly
        // once after endInit.
        model.beginInit();
        for (String appId : appIds) {
            for (AppMenuInfo menu : menuService.getHasPermMenuByAppId(userId, appId, false)) {
                // Menus without a form id get no row in the grid.
                if (StringUtils.isBlank(menu.getFormId())) {
                    continue;
                }
                int row = model.createNewEntryRow(ENTRY);
                model.setValue("appid", appId, row);
                model.setValue("menuid", menu.getId(), row);
                model.setValue("menuname", menu.getName().getLocaleValue(), row);
                model.setValue(MARKED, markedMenuIds.contains(menu.getId()), row);
            }
        }
        model.endInit();
        setLabelCount(countMarked());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Any change to a tick recounts all rows, so the label follows the grid.
        if (MARKED.equals(e.getProperty().getName())) {
            setLabelCount(countMarked());
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if (BTN_OK.equals(key)) {
            saveMarks();
            this.getView().returnDataToParent(countMarked());
        }
        // Reached for both buttons; Cancel closes without saving or returning data.
        this.getView().close();
    }

    private int countMarked() {
        // Counts rows whose marked flag is true; an empty grid gives 0.
        return (int) this.getModel().getEntryEntity(ENTRY).stream().filter(row -> row.getBoolean(MARKED)).count();
    }

    private void saveMarks() {
        Long userId = RequestContext.get().getCurrUserId();
        // Every row is written, ticked or not: ticked rows are added and unticked rows deleted, so
        // favourites the user unticked are removed.
        for (DynamicObject row : this.getModel().getEntryEntity(ENTRY)) {
            if (row.getBoolean(MARKED)) {
                menuService.addMarkMenu(userId, row.getString("menuid"), row.getString("appid"));
            } else {
                menuService.deleteMarkMenu(userId, row.getString("menuid"));
            }
        }
    }
}
