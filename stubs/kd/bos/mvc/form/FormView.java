// Host stand-in: the one view class. It holds the page id, the show parameter, the model, the page
// cache, its controls, parent and children; it calls the plugins in the host's order, makes them anew
// for each request, and prints every effect that a person would see as one line.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.alibaba.fastjson.JSON;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;

public class FormView implements IFormView {
    private static final Map<String, FormView> SESSION = new LinkedHashMap<>();
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.",
            "kd.bos.form.container.", "kd.bos.list.", "kd.bos.form.control.chart.", "kd.bos.form.chart.", "kd.bos.mvc.list.", "kd.svc.control.",
            "kd.bos.ext.form.control.", "kd.bos.ext.form.container."};
    private static FormView lastShown;
    private static int requests;
    private int madeIn;

    protected final FormShowParameter param;
    private final String pageId;
    protected final FormMeta meta;
    protected final AbstractFormDataModel model;
    private final PageCache pageCache = new PageCache();
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private Object returnData;
    private boolean closed;
    private String closeConfirm;
    private final Map<String, ConfirmCallBackListener> confirms = new LinkedHashMap<>();
    private final List<String> clientCallBacks = new ArrayList<>();

    public FormView(FormShowParameter param, FormMeta meta) {
        this.param = param;
        this.meta = meta;
        // a page opened at the top (below the runner's root) is a root page: its made id starts with "root"
        FormView parent = find(param.getParentPageId());
        String id = param.getPageId();
        if (parent != null && parent.getParentView() == null && id.startsWith(param.getFormId() + "-page")) param.setPageId("root" + id);
        this.pageId = param.getPageId();
        this.model = new AbstractFormDataModel(this, meta);
        SESSION.put(param.getPageId(), this);
    }

    /** A view for the parameter: a list for a list parameter or list form, else a form. */
    public static FormView create(FormShowParameter param) {
        FormMeta meta = FormMeta.load(param.getFormId());
        if ("treelist".equals(meta.type)) return new kd.bos.mvc.list.TreeListView(param, meta);
        if (param instanceof ListShowParameter || "list".equals(meta.type)) return new ListView(param, meta);
        if ("mobile".equals(meta.type)) return new MobileFormView(param, meta);
        return new FormView(param, meta);
    }

    public static FormView lastShown() { return lastShown; }

    /** The newest open form that this one shows in the container with the key (a list in a panel). */
    public FormView shownIn(String targetKey) {
        FormView found = null;
        for (FormView v : SESSION.values()) {
            if (getPageId().equals(v.param.getParentPageId()) && targetKey.equals(v.param.getOpenStyle().getTargetKey())) found = v;
        }
        return found;
    }

    /** The newest open view of a form. */
    public static FormView lastShown(String formId) {
        FormView found = null;
        for (FormView v : SESSION.values()) if (v.getFormId().equals(formId)) found = v;
        return found;
    }

    public static FormView find(String pageId) { return pageId == null ? null : SESSION.get(pageId); }

    public static void reset() {
        SESSION.clear();
        FormShowParameter.resetPageIds();
        lastShown = null;
    }

    public FormMeta getMeta() { return meta; }
    public List<AbstractFormPlugin> getPlugins() { return plugins; }
    public boolean isClosed() { return closed; }

    protected void print(String line) {
        host.Host.print(line);
    }

    // ---- open, in the host's event order ----

    /** A person's action reaches the host: a new request, in which each view that it reaches makes its plugins anew. */
    public static void newRequest() {
        requests++;
    }

    /** The host makes the plugins for each request: constructed, given the view, initialized, registering their listeners. */
    private void makePlugins() {
        madeIn = requests;
        plugins.clear();
        for (String cls : meta.plugins) {
            try {
                AbstractFormPlugin p = (AbstractFormPlugin) Class.forName(cls).getDeclaredConstructor().newInstance();
                p.setView(this);
                plugins.add(p);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plugin " + cls, e);
            }
        }
        plugins.forEach(AbstractFormPlugin::initialize);
        EventObject e = new EventObject(this);
        plugins.forEach(p -> p.registerListener(e));
        wire();
    }

    /** The view in a request: once a request, the listeners of the last plugins go and the plugins are made anew. */
    public void fresh() {
        if (madeIn == requests || closed) return;
        controls.values().forEach(Control::clearListeners);
        makePlugins();
    }

    /** The view's own listeners on its controls (a list's: its plugins hear its main toolbar). */
    protected void wire() {
    }

    /** Opens the form; false when a plugin cancelled the open. */
    public boolean open() {
        makePlugins();
        EventObject e = new EventObject(this);
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(param);
        for (AbstractFormPlugin p : plugins) p.preOpenForm(pre);
        if (pre.isCancel()) {
            print("message: " + pre.getCancelMessage());
            closed = true;
            SESSION.remove(getPageId());
            return false;
        }
        beforeData();
        model.beginInit();
        model.createNewData();
        Object pk = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
        DynamicObject stored = pk == null ? null : ORM.create().loadSingle(pk, meta.entityName());
        if (stored != null) {
            model.setDataEntity(stored);
        }
        model.endInit();
        if (stored != null) plugins.forEach(p -> p.afterLoadData(e));
        else plugins.forEach(p -> p.afterCreateNewData(e));
        model.setDataChanged(false);
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
        afterOpen();
        return true;
    }

    /** What the view prepares before its data is made (a tree list: its tree). */
    protected void beforeData() {
    }

    /** What a form shows once bound; a list shows its rows. */
    protected void afterOpen() {
    }

    public void firePropertyChanged(PropertyChangedArgs args, boolean before) {
        fresh();
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            if (before) p.beforePropertyChanged(args); else p.propertyChanged(args);
        }
    }

    // ---- what a person does ----

    public void click(String key) {
        click(key, null);
    }

    /** A click, with the params that the browser sends with it (or null). */
    public void click(String key, Map<String, Object> params) {
        Control c = getControl(key);
        if (c == null) throw new IllegalArgumentException("no control " + key + " on " + meta.formId);
        BeforeClickEvent before = new BeforeClickEvent(c);
        for (ClickListener l : new ArrayList<>(c.getClickListeners())) l.beforeClick(before);
        if (before.isCancel()) return;
        for (ClickListener l : new ArrayList<>(c.getClickListeners())) l.click(new kd.bos.form.control.events.ClickEvent(c, params));
        String op = meta.operations.get(key);
        if (op != null && !closed) invokeOperation(op);
    }

    public void itemClick(String toolbarKey, String itemKey) {
        itemClick(toolbarKey, itemKey, null);
    }

    /** An item click, with the params that the browser sends with it (or null). */
    public void itemClick(String toolbarKey, String itemKey, Map<String, Object> params) {
        Toolbar bar = getControl(toolbarKey);
        if (bar == null) throw new IllegalArgumentException("no toolbar " + toolbarKey + " on " + meta.formId);
        String op = meta.operations.get(itemKey);
        BeforeItemClickEvent before = new BeforeItemClickEvent(bar, itemKey, op);
        for (ItemClickListener l : new ArrayList<>(bar.getItemClickListeners())) l.beforeItemClick(before);
        if (before.isCancel()) return;
        for (ItemClickListener l : new ArrayList<>(bar.getItemClickListeners())) l.itemClick(new ItemClickEvent(bar, itemKey, op, params));
        if (op != null) invokeOperation(op);
    }

    /** Runs an operation: beforeDoOperation (cancellable), the operation itself, afterDoOperation. */
    public OperationResult invokeOperation(String key) {
        return invokeOperation(key, kd.bos.dataentity.OperateOption.create());
    }

    /** An operation that an enabled confirmation scheme names waits for its dialog (OpSecondConfirmService). */
    public OperationResult invokeOperation(String key, kd.bos.dataentity.OperateOption option) {
        fresh();
        FormOperate op = "saveandnew".equals(key) ? new SaveAndNew(key) : "save".equals(key) || "submit".equals(key) ? new Save(key) : new FormOperate(key);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) p.beforeDoOperation(before);
        OperationResult result = new OperationResult();
        if (before.isCancel() || kd.bos.login.auth.OpSecondConfirmService.waitsForConfirm(this, key, option)) {
            result.setSuccess(false);
            return result;
        }
        doOperation(key, op, result);
        if (closed) return result;
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, key, result);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) p.afterDoOperation(after);
        if (op instanceof SaveAndNew && result.isSuccess()) {
            model.beginInit();
            model.createNewData();
            model.endInit();
            EventObject e = new EventObject(this);
            plugins.forEach(p -> p.afterCreateNewData(e));
        }
        return result;
    }

    protected void doOperation(String key, FormOperate op, OperationResult result) {
        if (op instanceof Save) {
            DynamicObject entity = model.getDataEntity();
            for (String cls : meta.validators.getOrDefault(key, new ArrayList<>())) {
                try {
                    AbstractValidator v = (AbstractValidator) Class.forName(cls).getDeclaredConstructor().newInstance();
                    v.setOperateKey(key);
                    v.setDataEntities(new ExtendedDataEntity[]{new ExtendedDataEntity(entity)});
                    v.validate();
                    v.getErrors().forEach(result::addError);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (!result.isSuccess()) {
                result.getErrors().forEach(m -> print("error: " + m));
                return;
            }
            ORM.create().save(entity);
            result.getSuccessPkIds().add(entity.getPkValue());
            model.setDataChanged(false);
            print("success: " + key);
        } else if ("delete".equals(key) && !isNew()) {
            ORM.create().delete(meta.entityName(), new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("id", "=", model.getDataEntity().getPkValue())});
        } else if ("refresh".equals(key) && !isNew()) {
            DynamicObject stored = ORM.create().loadSingle(model.getDataEntity().getPkValue(), meta.entityName());
            if (stored == null) return;
            model.setDataEntity(stored);
            EventObject e = new EventObject(this);
            plugins.forEach(p -> p.afterLoadData(e));
            plugins.forEach(p -> p.beforeBindData(e));
            plugins.forEach(p -> p.afterBindData(e));
        } else if ("close".equals(key)) {
            close();
        } else if ("deleteentry".equals(meta.opTypes.get(key))) {
            for (String entry : meta.entries.keySet()) {
                kd.bos.form.control.EntryGrid grid = getControl(entry);
                if (grid != null) model.deleteEntryRows(entry, grid.getSelectRows());
            }
        }
    }

    private boolean isNew() {
        Object pk = model.getDataEntity().getPkValue();
        return pk == null || Long.valueOf(0).equals(ORM.key(pk));
    }

    // ---- IFormView ----

    /** The page id the view was opened with (the code may reuse its show parameter for another page). */
    public String getPageId() { return pageId; }
    public String getFormId() { return meta.formId; }
    public String getEntityId() { return meta.entityName(); }
    public FormShowParameter getFormShowParameter() { return param; }
    public IDataModel getModel() { return model; }
    public IPageCache getPageCache() { return pageCache; }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        // control keys that differ only in case are one key; the host gives the others, built at run time, in lower case
        if (key != null && !meta.controls.containsKey(key)) key = meta.controls.keySet().stream().filter(key::equalsIgnoreCase).findFirst().orElse(key.toLowerCase());
        Control c = controls.get(key);
        if (c == null) {
            String cls = meta.controls.get(key);
            String type = meta.fieldType(key);
            if (cls != null) c = newControl(cls);
            else if (type != null) c = type.startsWith("org:") ? new OrgEdit() : type.startsWith("basedata:") ? new BasedataEdit() : new FieldEdit();
            else return (T) fromPlugins(key, null);
            c.setKey(key);
            c.setView(this);
            controls.put(key, c);
        }
        return (T) fromPlugins(key, c);
    }

    /** The plugins may hand back their own control for a key (one built at run time, with its listeners). */
    private Control fromPlugins(String key, Control c) {
        kd.bos.form.events.OnGetControlArgs args = new kd.bos.form.events.OnGetControlArgs(this, key, c);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) p.onGetControl(args);
        if (args.getControl() != null && args.getControl() != c) args.getControl().setView(this);
        return args.getControl();
    }

    /** Controls built at run time become the view's controls, by their keys. */
    public void createControlIndex(List<Control> items) {
        for (Control c : items) {
            c.setView(this);
            controls.put(c.getKey().toLowerCase(), c);
            if (c instanceof kd.bos.form.container.Container) createControlIndex(((kd.bos.form.container.Container) c).getItems());
        }
    }

    private static Control newControl(String simpleName) {
        for (String pkg : CONTROL_PACKAGES) {
            try {
                return (Control) Class.forName(pkg + simpleName).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException ignored) {
                // try the next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("unknown control class " + simpleName);
    }

    public Map<String, Control> getControls() { return controls; }

    public IFormView getParentView() {
        return param.getParentPageId() == null ? null : SESSION.get(param.getParentPageId());
    }

    public IFormView getView(String pageId) { return pageId == null ? null : SESSION.get(pageId); }
    public IFormView getViewNoPlugin(String pageId) { return getView(pageId); }

    /** The main page: the top page below the runner's root, which has no parent. */
    public IFormView getMainView() {
        FormView v = this;
        while (v.getParentView() != null && v.getParentView().getParentView() != null) v = (FormView) v.getParentView();
        return v;
    }

    public <T> T getService(Class<T> type) {
        if (type.isInstance(pageCache)) return type.cast(pageCache);
        if (type == IClientViewProxy.class) return type.cast(clientProxy);
        if (type == FormViewPluginProxy.class) return type.cast(new FormViewPluginProxy(plugins));
        if (type.isInstance(this)) return type.cast(this);
        return null;
    }

    /** What the view sends to the browser, printed. */
    private final IClientViewProxy clientProxy = new IClientViewProxy() {
        public void addAction(String action, Object param) {
            print("client: " + action + " " + JSON.toJSONString(param));
            if ("addClientCallBack".equals(action)) clientCallBacks.add(String.valueOf(((Map<?, ?>) param).get("name")));
        }

        public void invokeControlMethod(String key, String method, Object... args) {
            print("client: " + key + "." + method + " " + JSON.toJSONString(args));
        }

        public void setFieldProperty(String key, String property, Object value) {
            print("control: " + key + " " + property + " " + JSON.toJSONString(value));
        }
    };

    private static String keys(String... keys) {
        return String.join(",", keys);
    }

    public void setVisible(Boolean visible, String... keys) { print("visible: " + keys(keys) + " " + visible); }
    public void setEnable(Boolean enable, String... keys) { print("enable: " + keys(keys) + " " + enable); }
    public void showTipNotification(String msg) { print("tip: " + msg); }
    public void showTipNotification(String msg, Integer ms) { print("tip: " + msg); }
    public void showErrorNotification(String msg) { print("error: " + msg); }
    public void showSuccessNotification(String msg) { print("success: " + msg); }
    public void showSuccessNotification(String msg, Integer ms) { print("success: " + msg); }
    public void showMessage(String msg) { print("message: " + msg); }
    public void showMessage(String msg, String detail, kd.bos.form.MessageTypes type) { print("message: " + msg + (detail == null ? "" : " " + detail)); }
    public void showOperationResult(OperationResult result, String title) {
        print((result.isSuccess() ? "success: " : "error: ") + title + " " + result.getErrors());
    }
    public void showErrMessage(String msg, String detail) { print("error: " + msg + (detail == null ? "" : " " + detail)); }

    public void showFieldTip(FieldTip tip) {
        print("control: " + tip.getFieldKey() + " tip " + (tip.isSuccess() ? "cleared" : tip.getTip()));
    }

    /** Custom params pass through JSON, as between browser and server. */
    @SuppressWarnings("unchecked")
    public void showForm(FormShowParameter p) {
        FormView opener = this;
        // a new browser window is a page of its own below the runner's root, not a child of this one
        while (p.getOpenStyle().getShowType() == kd.bos.form.ShowType.NewWindow && opener.getParentView() != null) opener = (FormView) opener.getParentView();
        p.setParentPageId(opener.getPageId());
        p.setParentFormId(opener.getFormId());
        p.setCustomParams(JSON.parseObject(JSON.toJSONString(p.getCustomParams(), com.alibaba.fastjson.serializer.SerializerFeature.DisableCircularReferenceDetect)));
        print("showForm: " + p.getFormId() + " " + JSON.toJSONString(p.getCustomParams()));
        FormView child = create(p);
        try {
            if (child.open()) lastShown = child;
        } catch (RuntimeException e) {
            // the form opens in a request of its own: its failure shows on it, and the opener goes on
            lastShown = child;
            host.Host.print("exception: " + e.getClass().getName() + ": " + e.getMessage());
        }
    }

    public void returnDataToParent(Object data) {
        this.returnData = data;
        print("return: " + AbstractFormDataModel.show(data instanceof Map ? JSON.toJSONString(DynamicObject.plain(data)) : data));
    }

    public void setReturnData(Object data) { returnDataToParent(data); }
    public Object getReturnData() { return returnData; }

    /** Closes the form: beforeClosed (cancellable), then the parent's closedCallBack. */
    public void close() {
        if (closed) return;
        fresh();
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) p.beforeClosed(e);
        if (e.isCancel()) return;
        if (e.isCheckDataChange() && model.getDataChanged() && "bill".equals(meta.type) && closeConfirm == null) {
            closeConfirm = "close";
            print("confirm: the data has changed; close without saving? [close]");
            return;
        }
        closed = true;
        SESSION.remove(getPageId());
        print("close: " + getFormId());
        CloseCallBack cb = param.getCloseCallBack();
        FormView parent = param.getParentPageId() == null ? null : SESSION.get(param.getParentPageId());
        if (cb != null && parent != null) {
            parent.fresh();
            ClosedCallBackEvent ev = new ClosedCallBackEvent(parent, cb.getActionId(), returnData);
            for (AbstractFormPlugin p : new ArrayList<>(parent.plugins)) {
                if (cb.getClassName() == null || p.getClass().getName().equals(cb.getClassName())) p.closedCallBack(ev);
            }
        }
    }

    public void showConfirm(String msg, MessageBoxOptions options) {
        showConfirm(msg, null, options, ConfirmTypes.Default, null, null);
    }

    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(msg, null, options, ConfirmTypes.Default, listener, null);
    }

    public void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(msg, null, options, types, listener, null);
    }

    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(msg, detail, options, types, listener, null);
    }

    /** Shows a confirm box; the runner's `confirm <callBackId> <button>` answers it. */
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener,
            Map<Integer, String> buttonNames) {
        String id = listener == null ? "" : listener.getCallBackId();
        if (listener != null) confirms.put(id, listener);
        print("confirm: " + msg + (detail == null ? "" : " " + detail) + " [" + id + "] " + options);
    }

    /** A person answers a confirm box: OK counts as Yes. */
    public void answerConfirm(String id, String button) {
        if (answerHostConfirm(id, "Yes".equalsIgnoreCase(button) || "OK".equalsIgnoreCase(button))) return;
        ConfirmCallBackListener listener = confirms.remove(id);
        if (listener == null) throw new IllegalArgumentException("no confirm " + id);
        MessageBoxResult result = "OK".equalsIgnoreCase(button) ? MessageBoxResult.Yes : MessageBoxResult.valueOf(button);
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, id, result, button, null);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            if (listener.getClassName() == null || p.getClass().getName().equals(listener.getClassName())) p.confirmCallBack(e);
        }
    }

    /** The host's own close confirmation: Yes closes without saving. */
    private boolean answerHostConfirm(String id, boolean yes) {
        if (!id.equals(closeConfirm)) return false;
        if (yes) {
            closeConfirm = "yes";
            close();
        } else {
            closeConfirm = null;
        }
        return true;
    }

    /** The view is bound again: the plugins hear beforeBindData and afterBindData. */
    public void updateView() {
        fresh();
        EventObject e = new EventObject(this);
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
    }

    public void updateView(String key) { }
    public void sendFormAction(IFormView view) { }
    public void openUrl(String url) { print("openUrl: " + url); }
    public void addClientCallBack(String name) { addClientCallBack(name, 0); }
    public void addClientCallBack(String name, int ms) {
        clientCallBacks.add(name);
        print("client: callback " + name + " " + ms);
    }

    /** The browser sends back a callback that the code queued. */
    public void clientCallBack(String name, Object args) {
        if (!clientCallBacks.remove(name)) throw new IllegalArgumentException("no client callback " + name);
        kd.bos.form.events.ClientCallBackEvent e = new kd.bos.form.events.ClientCallBackEvent(this, name, args);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) p.clientCallBack(e);
    }
    public void updateControlMetadata(String key, Map<String, Object> m) { print("control: " + key + " metadata " + JSON.toJSONString(m)); }
    public void showLoading(Object text) { print("client: loading " + text); }
    public void showLoading(Object text, int ms) { showLoading(text); }
    public void hideLoading() { print("client: hideLoading"); }
    public void activate() { print("client: activate " + getFormId()); }
    public boolean existView(String pageId) { return find(pageId) != null; }

    /** The actions sent to the browser so far in this request (the view is always alive here). */
    public List<Object> getActionResult() { return new ArrayList<>(List.of("alive")); }

    public void executeClientCommand(String command, Object... args) { print("client: " + command + " " + JSON.toJSONString(args)); }
}
