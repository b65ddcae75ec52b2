/*
 * Backs a per-user dialog of four boolean switches stored in bd_advancesetting. When the form gets
 * new data, it loads the current user's records and copies the switches into the model. Clicking
 * btn_confirm loads again, reuses the first record or creates one owned by the user, and writes
 * the model values back. It then saves, notifies the parent page and closes. Both paths load
 * through loadDataFromDB, which filters on the current user id.
 */
package kd.bos.shortcut;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ShortcutsAdSettingFormPlugin extends AbstractFormPlugin {

    private DynamicObject[] loadDataFromDB() {
        return BusinessDataServiceHelper.load("bd_advancesetting",
                "id,nextfield,nextfieldentry,autotonext,autoaddentry",
                new QFilter[] { new QFilter("user.id", "=", RequestContext.get().getCurrUserId()) });
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only this button is registered, so click fires only for it.
        this.addClickListeners("btn_confirm");
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        final IDataModel model = this.getModel();
        final IFormView view = this.getView();
        // 查询数据
        DynamicObject[] dynamicObject = loadDataFromDB();
        // With no record the model keeps its defaults. With several, the last one wins.
        // Boolean.valueOf on the text is true only for "true" in any case, so any other stored
        // value turns the switch off.
        for (DynamicObject advanceSetting : dynamicObject) {
            model.setValue("nextfield", Boolean.valueOf(advanceSetting.get("nextfield").toString()));
            model.setValue("nextfieldentry", Boolean.valueOf(advanceSetting.get("nextfieldentry").toString()));
            model.setValue("autotonext", Boolean.valueOf(advanceSetting.get("autotonext").toString()));
            model.setValue("autoaddentry", Boolean.valueOf(advanceSetting.get("autoaddentry").toString()));
        }
        // 刷新界面
        view.updateView("bos_advancesetting");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        DynamicObject[] dynamicObjects = loadDataFromDB();
        DynamicObject data = null;
        // When no record is stored, a new one is created for the current user, so the next load
        // finds it.
        if (ObjectUtils.isEmpty(dynamicObjects) && dynamicObjects.length <= 0) {
            // 新建数据
            data = BusinessDataServiceHelper.newDynamicObject("bd_advancesetting");
            data.set("user", RequestContext.get().getCurrUserId());
        } else {
            // Only the first matching record is updated. Any others stay unchanged.
            data = dynamicObjects[0];
        }
        data.set("nextfield", getModel().getValue("nextfield"));
        data.set("nextfieldentry", getModel().getValue("nextfieldentry"));
        data.set("autotonext", getModel().getValue("autotonext"));
        data.set("autoaddentry", getModel().getValue("autoaddentry"));

        // 保存设置
        SaveServiceHelper.save(new DynamicObject[] { data });

        // 通知父页面保存成功并关闭当前页面
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        parentView.showSuccessNotification(
                ResManager.loadKDString("保存成功。", "ShortcutsFromPlugin_3", "bos-portal-plugin"));
        // sendFormAction delivers the actions queued on the parent view, such as the success
        // notification, before this dialog closes.
        this.getView().sendFormAction(parentView);
        this.getView().close();
    }

}
