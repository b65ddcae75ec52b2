// Host stand-in: the base of form plugins: empty event methods that the view calls in the host's
// order, and access to the view, model, page cache and controls.
package kd.bos.form.plugin;

import java.util.EventObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;

public abstract class AbstractFormPlugin implements IFormPlugin, ClickListener, ItemClickListener {
    private IFormView view;

    public void setView(IFormView view) { this.view = view; }
    public IFormView getView() { return view; }
    public IDataModel getModel() { return view.getModel(); }
    public IPageCache getPageCache() { return view.getPageCache(); }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            Control c = view.getControl(key);
            if (c != null) c.addClickListener(this);
        }
    }

    public void addItemClickListeners(String... keys) {
        for (String key : keys) {
            Control c = view.getControl(key);
            if (c instanceof Toolbar) ((Toolbar) c).addItemClickListener(this);
        }
    }

    public void initialize() { }
    public void registerListener(EventObject e) { }
    public void preOpenForm(PreOpenFormEventArgs e) { }
    public void afterCreateNewData(EventObject e) { }
    public void afterLoadData(EventObject e) { }
    public void afterCopyData(EventObject e) { }
    public void beforeBindData(EventObject e) { }
    public void afterBindData(EventObject e) { }
    public void beforePropertyChanged(PropertyChangedArgs e) { }
    public void propertyChanged(PropertyChangedArgs e) { }
    public void beforeDoOperation(BeforeDoOperationEventArgs e) { }
    public void afterDoOperation(AfterDoOperationEventArgs e) { }
    public void beforeClosed(BeforeClosedEvent e) { }
    public void closedCallBack(ClosedCallBackEvent e) { }
    public void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent e) { }
    public void clientCallBack(kd.bos.form.events.ClientCallBackEvent e) { }
    public void customEvent(kd.bos.form.events.CustomEventArgs e) { }
    public void onGetControl(kd.bos.form.events.OnGetControlArgs e) { }
    public void initImportData(InitImportDataEventArgs e) { }
    public void beforeImportData(BeforeImportDataEventArgs e) { }
}
