/*
 * List plugin for custom help page records that passes status operations to a shared service and
 * narrows the application picker in the filter panel. The service is built in initialize from this
 * view, model and page cache, so it exists before any later event uses it. After each operation
 * the service decides from the operation key whether to save the selected rows.
 */
package kd.bos.portal.plugin.custom;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.plugin.custom.service.CustomHelpService;

/**
 * kd.bos.portal.plugin.custom.CustomHelpListPlugin
 * @Description 自定义页面帮助列表插件
 */
public class CustomHelpListPlugin extends AbstractListPlugin implements ItemClickListener {

    private static Log logger = LogFactory.getLog(CustomHelpListPlugin.class);

    private CustomHelpService customHelpService = null;

    @Override
    public void initialize() {
        customHelpService = new CustomHelpService(this.getView(), this.getModel(), this.getPageCache());
    }

    @Override
    public void registerListener(EventObject e) {
        //将插件注册到启用、禁用的监听事件
        Toolbar toolbarap = this.getControl("toolbarap");
        // Registering on the whole toolbar means every item click reaches this plugin, but only
        // operation keys matter in afterDoOperation.
        toolbarap.addItemClickListener(this);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        //绑定启用/禁用监听，保存列表
        customHelpService.selectRowsSave(args);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        // Only the application.id filter field gets the narrowed list; every other field keeps its
        // default picker.
        if("application.id".equals(args.getFieldName())){
            List<QFilter> qFilters = new ArrayList<>(2);
            // Both a null masterid and a single-space masterid count as empty, so the two
            // conditions are joined with or.
            qFilters.add(new QFilter("masterid", "is null", null).or("masterid", "=", " "));
            args.setQfilters(qFilters);
        }
    }
}
