/*
 * Bill editor plugin for one custom help page record that routes form events to a
 * CustomHelpService built in initialize with this view, model and page cache. Loading, creating
 * and copying all call bindData, so field locking and link-type visibility follow the stored
 * values. Changes to linktype, application or busobject go to matching service methods. The save
 * operation copies rich text into the stored field before it runs, and status operations are
 * handled after they run. The application picker offers only entries with an empty masterid, and
 * the busobject picker is rooted at the application the service has cached.
 */
package kd.bos.portal.plugin.custom;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.plugin.custom.service.CustomHelpService;

/**
 * kd.bos.portal.plugin.custom.CustomHelpPlugin
 * @Description 编辑自定义页面帮助列表插件类
 */
public class CustomHelpPlugin extends AbstractBillPlugIn implements ItemClickListener, BeforeF7SelectListener {

    /**
     * These keys must match the property names compared in propertyChanged; each one routes a
     * change to a single service method.
     */
    private final static String LINK_TYPE = "linktype";

    private final static String CONTROL_APPLICATION = "application";

    private final static String CONTROL_BUSOBJECT = "busobject";

    private CustomHelpService customHelpService;

    @Override
    public void initialize() {
        customHelpService = new CustomHelpService(this.getView(), this.getModel(), this.getPageCache());
    }

    @Override
    public void registerListener(EventObject e) {
        // Listening on busobject's picker lets beforeF7Select pass the cached application as the
        // tree root before the picker opens.
        BasedataEdit control = this.getControl("busobject");
        control.addBeforeF7SelectListener(this);

        //只显示masterid为空的应用节点
        BasedataEdit basedataEdit = this.getControl("application");
        basedataEdit.setQFilter(new QFilter("masterid", "is null", null).or("masterid", "=", " "));
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        //已启用时关闭不检查数据变化
        customHelpService.beforeClosed(e);
    }

    @Override
    public void afterLoadData(EventObject e) {
        //绑定对新增、修改、复制操作时相应字段的显示隐藏
        customHelpService.bindData();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        customHelpService.bindData();
    }

    @Override
    public void afterCopyData(EventObject e) {
        customHelpService.bindData();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first change-set entry's new value is used. For application the true flag lets
        // the service clear busobject when the new application differs from the one the last
        // busobject pick stored.
        String name = e.getProperty().getName();
        //获取新值
        Object newValue = e.getChangeSet()[0].getNewValue();
        //链接类型控制事件
        if (LINK_TYPE.equals(name)) {
            customHelpService.setLinkTypeValue(newValue);
        } else if (CONTROL_APPLICATION.equals(name)) {
            //应用变化相关事件
            customHelpService.bizAppChange(newValue, true);
        } else if (CONTROL_BUSOBJECT.equals(name)) {
            //业务对象变化相关事件
            customHelpService.bizObjChange(newValue);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        //保存前，将富文本编辑器数据复制到真实数据字段
        customHelpService.setRichTextToLongText(args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        //启用、禁用事件
        customHelpService.afterDoOperation(args);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        customHelpService.bizObjBeforeF7Select(event);
    }

}
