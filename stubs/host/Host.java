// Host stand-in: the runner. It reads typed commands, one a line ('#' starts a comment), and plays
// the host's part: it sets the request context, puts data, opens screens and sends what a person
// does to them. Every effect is printed as one line as it happens.
// Usage: mvn -q exec:java -Dexec.args="script.txt"   (or "-" for standard input)
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormMeta;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class Host {
    private static PrintStream out = System.out;
    private FormView root;
    private FormView current;

    public static void print(String line) {
        out.println(line);
    }

    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.err.println("usage: Host <script file | ->");
            System.exit(2);
        }
        Reader in = "-".equals(args[0]) ? new InputStreamReader(System.in, StandardCharsets.UTF_8)
                : Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8);
        try {
            run(in, System.out);
        } finally {
            StubServer.stop();
        }
    }

    /** Runs a script against a fresh host: empty store, new session. */
    public static void run(Reader script, PrintStream to) throws IOException {
        out = to;
        ORM.clear();
        kd.bos.id.ID.reset();
        messages = 0;
        kd.bos.db.DB.reset();
        kd.bos.cache.CacheFactory.reset();
        kd.bos.extplugin.PluginProxy.reset();
        kd.bos.servicehelper.user.UserConfigServiceHelper.reset();
        kd.bos.login.utils.DefaultPwdUtils.reset();
        SETTINGS.forEach(System::clearProperty);
        SETTINGS.clear();
        kd.bos.login.CacheLoginData.reset();
        kd.bos.dc.mc.LoginMCService.reset();
        StubServer.get().reset();
        FormView.reset();
        PermissionServiceHelper.reset();
        kd.bos.session.SessionManager.reset();
        kd.bos.servicehelper.operation.RecordSaveFormServiceHelper.reset();
        RequestContext.set(new RequestContext());
        Host host = new Host();
        BufferedReader reader = new BufferedReader(script);
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            print("> " + line);
            int seen = StubServer.get().received().size();
            try {
                host.command(line);
                List<String> got = StubServer.get().received();
                for (String r : got.subList(seen, got.size())) print("received: " + r);
            } catch (Throwable e) {
                Throwable t = e;
                while ((t instanceof InvocationTargetException || t.getCause() != null && t instanceof IllegalStateException) && t.getCause() != null) {
                    t = t.getCause();
                }
                print("exception: " + t.getClass().getName() + ": " + t.getMessage());
            }
        }
        out.flush();
    }

    private FormView root() {
        if (root == null) {
            FormShowParameter p = new FormShowParameter();
            p.setFormId("host_root");
            root = new FormView(p, FormMeta.load("host_root"));
        }
        return root;
    }

    private final List<FormView> visited = new ArrayList<>();

    /** The form a person works on, in the new request. */
    private FormView view() {
        current().fresh();
        return current;
    }

    private FormView current() {
        // The code closed the form: the person is back on the last form still open.
        while (current != null && current.isClosed() && visited.remove(current)) {
            current = visited.isEmpty() ? null : visited.get(visited.size() - 1);
            if (current != null && !current.isClosed()) print("current: " + current.getFormId());
        }
        if (current == null || current.isClosed()) throw new IllegalStateException("no open form");
        return current;
    }

    private void command(String line) throws Exception {
        FormView.newRequest();
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (w[0]) {
            case "user": user(a); break;
            case "lang": RequestContext.get().setLang(a[0]); break;
            case "grant": PermissionServiceHelper.grant(RequestContext.get().getCurrUserId(), a[0], a[1]); break;
            case "data": data(rest); break;
            case "open": open(a); break;
            case "set": view().getModel().setValue(a[0], value(rest.substring(a[0].length()).trim())); break;
            case "row": view().getModel().setValue(a[2], value(rest.split("\\s+", 4)[3]), Integer.parseInt(a[1])); break;
            case "click": view().click(a[0], a.length > 1 ? JSON.parseObject(rest.substring(a[0].length()).trim()) : null); break;
            case "item": view().itemClick(a[0], a[1], a.length > 2 ? JSON.parseObject(rest.split("\\s+", 3)[2]) : null); break;
            case "tab": case "tabclose": case "tabreopen": tab(w[0], a); break;
            case "search": search(a[0], rest.substring(a[0].length()).trim()); break;
            case "op": print("result: " + view().invokeOperation(a[0]).isSuccess()); break;
            case "select": select(a); break;
            case "f7": f7(a); break;
            case "node": node(a); break;
            case "point": ((kd.bos.form.chart.Chart) view().getControl(a[0])).clickPoint(a[1]); break;
            case "progress": ((kd.bos.form.control.ProgressBar) view().getControl(a[0])).tick(); break;
            case "countdown": ((kd.bos.ext.form.control.CountDown) view().getControl(a[0])).end(); break;
            case "hyperlink": hyperlink(a[0], Integer.parseInt(a[1])); break;
            case "custom": custom(rest.split("\\s+", 3)); break;
            case "navmenu": ((kd.svc.control.AppNavigationMenu) view().getControl(a[0])).fire(a[1], a.length > 2 ? JSON.parseObject(rest.split("\\s+", 3)[2]) : null); break;
            case "customlist": ((kd.bos.list.BizCustomList) view().getControl(a[0])).fire(a[1], a.length > 2 ? rest.split("\\s+", 3)[2] : null); break;
            case "dblclick": ((ListView) view()).openRow(Integer.parseInt(a[1])); break;
            case "type": type(a[0], rest.substring(a[0].length()).trim()); break;
            case "upload": upload(a[0], Paths.get(a[1])); break;
            case "callback": view().clientCallBack(a[0], a.length > 1 ? value(rest.substring(a[0].length()).trim()) : null); break;
            case "import": importRows(JSON.parseArray(rest)); break;
            case "confirm": confirm(a); break;
            case "child": child(a); break;
            case "return": returnData(JSON.parseObject(rest)); break;
            case "parent": parent(); break;
            case "close": close(); break;
            case "show": show(); break;
            case "cache": print("cache: " + JSON.toJSONString(current().getPageCache().getAll())); break;
            case "extend": kd.bos.extplugin.PluginProxy.register(a[0], a[1]); break;
            case "sql": sql(rest); break;
            case "serve": StubServer.get().serve(a[0], rest.substring(a[0].length()).trim()); break;
            case "setting": setting(a[0], a.length > 1 ? a[1] : null); break;
            case "task": task(a); break;
            case "call": call(rest); break;
            case "upgrade": upgrade(a[0]); break;
            case "mq": mq(a[0], rest.substring(a[0].length()).trim()); break;
            default: throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    /** Settings (system properties) that the script gave; a new script starts without them. */
    private static final java.util.Set<String> SETTINGS = new java.util.HashSet<>();

    private static void setting(String key, String value) {
        if (value == null) System.clearProperty(key); else System.setProperty(key, value);
        SETTINGS.add(key);
    }

    private void sql(String statement) {
        if (statement.trim().toLowerCase().startsWith("select")) {
            kd.bos.algo.DataSet rows = kd.bos.db.DB.queryDataSet("runner", kd.bos.db.DBRoute.base, statement);
            for (kd.bos.algo.Row r : rows) print("  row: " + r);
        } else {
            kd.bos.db.DB.update(kd.bos.db.DBRoute.base, statement);
        }
    }

    /** Params of a task or a form: key=value, values as JSON where they parse. */
    private static Map<String, Object> params(String[] a, int from) {
        Map<String, Object> params = new java.util.LinkedHashMap<>();
        for (int i = from; i < a.length; i++) {
            String[] kv = a[i].split("=", 2);
            params.put(kv[0], kv[1].startsWith("{") || kv[1].startsWith("[") ? JSON.parse(kv[1]) : kv[1]);
        }
        return params;
    }

    /** Runs a schedule task as the host's scheduler does. */
    private void task(String[] a) throws Exception {
        kd.bos.schedule.executor.AbstractTask t = (kd.bos.schedule.executor.AbstractTask) Class.forName(a[0])
                .getDeclaredConstructor().newInstance();
        t.execute(RequestContext.get(), params(a, 1));
        print("result: done");
    }

    /** Runs an upgrade service's steps as the host's upgrade does: before, then after the version's SQL. */
    private void upgrade(String cls) throws Exception {
        kd.bos.service.upgrade.IUpgradeService service = (kd.bos.service.upgrade.IUpgradeService) Class.forName(cls)
                .getDeclaredConstructor().newInstance();
        // Both steps run back to back with fixed version and file arguments, and no SQL script is
        // executed between them, unlike the host's upgrade, which runs the version's SQL after the
        // before step; a service relying on tables changed by that script sees them unchanged.
        for (kd.bos.service.upgrade.UpgradeResult r : new kd.bos.service.upgrade.UpgradeResult[]{
                service.beforeExecuteSqlWithResult("1.0", "1", "basedata", "upgrade.sql"),
                service.afterExecuteSqlWithResult("1.0", "1", "basedata", "upgrade.sql")}) {
            print("result: " + r.isSuccess() + " " + r.getLog() + (r.getErrorInfo() == null ? "" : " " + r.getErrorInfo()));
        }
    }

    private static int messages;

    /** Delivers one MQ message to a consumer, as the host's MQ does; prints the consumer's answer. */
    private void mq(String cls, String body) throws Exception {
        kd.bos.mq.MessageConsumer consumer = (kd.bos.mq.MessageConsumer) Class.forName(cls).getDeclaredConstructor().newInstance();
        // The resend flag is always false and ids restart at msg1 in each script, so a consumer's
        // branch for redelivered messages is never taken here, while the host's queue can deliver
        // a message again.
        consumer.onMessage(body, "msg" + (++messages), false, new kd.bos.mq.MessageAcker() {
            public void ack(String id) { print("result: ack " + id); }
            public void discard(String id) { print("result: discard " + id); }
        });
    }

    /** Calls a public method of a service as the host does: `call <class> <method> <args as JSON array>`. */
    private void call(String rest) throws Exception {
        String[] w = rest.split("\\s+", 3);
        Class<?> cls = Class.forName(w[0]);
        JSONArray args = w.length > 2 ? JSON.parseArray(w[2]) : new JSONArray();
        for (java.lang.reflect.Method m : cls.getMethods()) {
            if (!m.getName().equals(w[1]) || m.getParameterCount() != args.size()) continue;
            Object[] values = new Object[args.size()];
            java.lang.reflect.Type[] types = m.getGenericParameterTypes();
            for (int i = 0; i < values.length; i++) {
                values[i] = args.get(i) == null ? null : JSON.parseObject(JSON.toJSONString(args.get(i)), types[i]);
            }
            Object target = java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : cls.getDeclaredConstructor().newInstance();
            Object result = m.invoke(target, values);
            print("result: " + (m.getReturnType() == void.class ? "done"
                    : JSON.toJSONString(result, com.alibaba.fastjson.serializer.SerializerFeature.DisableCircularReferenceDetect)));
            return;
        }
        throw new IllegalArgumentException("no method " + w[1] + " with " + args.size() + " arguments on " + w[0]);
    }

    private void user(String[] a) {
        long id = Long.parseLong(a[0]);
        RequestContext ctx = RequestContext.get();
        ctx.setUserId(id);
        ctx.setUserName(a[1]);
        boolean admin = a.length > 2 && "admin".equals(a[2]);
        PermissionServiceHelper.setAdmin(id, admin ? (a.length > 3 && !a[3].startsWith("org=") ? a[3] : "10") : null);
        Arrays.stream(a).skip(2).filter(x -> x.startsWith("org=")).forEach(x -> ctx.setLoginOrg(x.substring(4)));
        if (ORM.create().loadSingle(id, "bos_user") == null) {
            DynamicObject u = new DynamicObject(new DynamicObjectType("bos_user"));
            u.set("id", id);
            u.set("number", a[1]);
            u.set("name", new kd.bos.dataentity.entity.OrmLocaleValue(Map.of(ctx.getLang().name(), a[1])));
            ORM.create().save(u);
        }
    }

    /** A typed value: JSON objects, arrays and null as JSON; anything else as the text. */
    static Object value(String text) {
        if ("null".equals(text)) return null;
        if (text.startsWith("{") || text.startsWith("[")) return JSON.parse(text);
        return text;
    }

    private void data(String rest) {
        String[] w = rest.split("\\s+", 2);
        Object json = JSON.parse(w[1]);
        List<Object> objs = json instanceof JSONArray ? (JSONArray) json : List.of(json);
        for (Object o : objs) ORM.create().save(toObject(w[0], (JSONObject) o));
    }

    /** JSON to a data entity: nested objects become references, arrays of objects entry rows. */
    static DynamicObject toObject(String entity, Map<String, Object> json) {
        DynamicObject d = new DynamicObject(new DynamicObjectType(entity));
        json.forEach((k, v) -> {
            if (isLocale(v)) {
                d.set(k, new kd.bos.dataentity.entity.OrmLocaleValue(((JSONObject) v).toJavaObject(Map.class)));
            } else if (v instanceof JSONObject) {
                d.set(k, toObject(k, (JSONObject) v));
            } else if (v instanceof JSONArray && !((JSONArray) v).isEmpty() && ((JSONArray) v).get(0) instanceof JSONObject) {
                DynamicObjectCollection rows = d.getDynamicObjectCollection(k);
                for (Object r : (JSONArray) v) rows.add(toObject(entity + "." + k, (JSONObject) r));
            } else {
                d.set(k, v);
            }
        });
        return d;
    }

    /** A JSON object whose keys are all language codes: a multilingual text. */
    private static boolean isLocale(Object v) {
        return v instanceof JSONObject && !((JSONObject) v).isEmpty()
                && ((JSONObject) v).keySet().stream().allMatch(lang -> lang.matches("[a-z]{2}_[A-Z]{2}"));
    }

    private void open(String[] a) {
        FormMeta meta = FormMeta.load(a[0]);
        FormShowParameter p = "list".equals(meta.type) || "treelist".equals(meta.type) ? new ListShowParameter() : "bill".equals(meta.type) ? new BillShowParameter() : new FormShowParameter();
        p.setFormId(a[0]);
        if (p instanceof ListShowParameter) ((ListShowParameter) p).setBillFormId(meta.entityName());
        Map<String, Object> params = params(a, 1);
        Object pkId = params.remove("pkId");
        if (pkId != null && p instanceof BillShowParameter) ((BillShowParameter) p).setPkId(pkId);
        Object appId = params.remove("appId");
        if (appId != null) p.setAppId(appId.toString());
        params.forEach(p::setCustomParam);
        FormView parent = current != null && !current.isClosed() ? current : root();
        parent.showForm(p);
        FormView shown = FormView.find(p.getPageId());
        if (shown != null && !shown.isClosed()) visited.add(current = shown);
    }

    /** Picks a basedata value as a person would: the pick list's filters, then the row picked. */
    private void f7(String[] a) {
        FormView v = view();
        BasedataEdit edit = v.getControl(a[0]);
        String entity = v.getMeta().fieldType(a[0]);
        entity = entity.substring(entity.indexOf(':') + 1);
        ListShowParameter lsp = new ListShowParameter();
        lsp.setFormId("bos_listf7");
        lsp.setBillFormId(entity);
        lsp.setLookUp(true);
        BeforeF7SelectEvent before = new BeforeF7SelectEvent(edit, ((AbstractFormDataModel) v.getModel()).getProperty(a[0]), lsp, -1);
        for (BeforeF7SelectListener l : new ArrayList<>(edit.getBeforeF7SelectListeners())) l.beforeF7Select(before);
        if (before.isCancel()) return;
        List<QFilter> filters = new ArrayList<>(lsp.getListFilterParameter().getQFilters());
        filters.addAll(edit.getQFilters());
        print("showForm: bos_listf7 " + entity + " " + JSON.toJSONString(lsp.getCustomParams()) + " filter " + filters);
        List<DynamicObject> rows = ORM.create().load(entity, filters.toArray(new QFilter[0]), null, -1);
        for (DynamicObject r : rows) print("  f7 row: " + r);
        if (a.length > 1 && edit instanceof kd.bos.form.field.MulBasedataEdit) {
            List<String> pks = Arrays.asList(a).subList(1, a.length);
            v.getModel().setValue(a[0], rows.stream().filter(r -> pks.contains(String.valueOf(r.getPkValue()))).toArray());
        } else if (a.length > 1) {
            DynamicObject picked = rows.stream().filter(r -> String.valueOf(r.getPkValue()).equals(a[1])).findFirst().orElse(null);
            if (picked == null) {
                print("tip: " + a[1] + " is not in the pick list");
                return;
            }
            v.getModel().setValue(a[0], picked);
            ListSelectedRowCollection sel = new ListSelectedRowCollection();
            sel.add(new ListSelectedRow(picked.getPkValue()));
            AfterF7SelectEvent after = new AfterF7SelectEvent(edit, sel);
            for (AfterF7SelectListener l : new ArrayList<>(edit.getAfterF7SelectListeners())) l.afterF7Select(after);
        }
    }

    /** Selects rows of a list, or of an entry grid, by their index. */
    private void select(String[] a) {
        int[] rows = Arrays.stream(a).skip(1).mapToInt(Integer::parseInt).toArray();
        Control c = view().getControl(a[0]);
        if (c instanceof kd.bos.form.control.EntryGrid) ((kd.bos.form.control.EntryGrid) c).selectRows(rows, rows.length == 0 ? 0 : rows[rows.length - 1]);
        else ((ListView) view()).select(rows);
    }

    /** Clicks the link in a cell of an entry grid: `hyperlink <field> <row>`. */
    private void hyperlink(String field, int row) {
        String entry = view().getMeta().entryOf(field);
        if (entry == null) throw new IllegalArgumentException("no entry field " + field);
        ((kd.bos.form.control.EntryGrid) view().getControl(entry)).hyperLinkClick(field, row);
    }

    /** A person works a tab: selects a page, closes pages, or reopens a closed page. */
    private void tab(String command, String[] a) {
        kd.bos.form.container.Tab tab = view().getControl(a[0]);
        if ("tab".equals(command)) {
            tab.select(a[1]);
        } else if ("tabclose".equals(command)) {
            for (kd.bos.form.control.events.TabCloseListener l : new ArrayList<>(tab.getTabCloseListeners())) {
                l.tabClose(new kd.bos.form.control.events.TabCloseEvent(tab, Arrays.asList(a).subList(1, a.length)));
            }
        } else {
            for (kd.bos.form.control.events.TabOperationListener l : new ArrayList<>(tab.getTabReOpenListeners())) {
                l.tabReOpen(new kd.bos.form.control.events.TabOperationEvent(tab, a[1]));
            }
        }
    }

    /** Text entered in a search box. */
    private void search(String key, String text) {
        ((kd.bos.form.control.Search) view().getControl(key)).enter(text);
    }

    /** A custom control sends an event: `custom <key> <eventName> <args>`. */
    private void custom(String[] w) {
        FormView v = view();
        Control source = v.getControl(w[0]);
        kd.bos.form.events.CustomEventArgs e = new kd.bos.form.events.CustomEventArgs(source == null ? v : source, w[0], w[1], w.length > 2 ? w[2] : null);
        for (AbstractFormPlugin p : new ArrayList<>(v.getPlugins())) p.customEvent(e);
    }

    /** A person uploads a file: to an attachment panel, or as the picture of a field (kept by the image file service). */
    private void upload(String key, java.nio.file.Path file) throws IOException {
        byte[] content = Files.readAllBytes(file);
        Control c = view().getControl(key);
        if (c instanceof kd.bos.form.control.AttachmentPanel) {
            ((kd.bos.form.control.AttachmentPanel) c).upload(file.getFileName().toString(), content);
            return;
        }
        String path = RequestContext.get().getTenantId() + "/images/" + file.getFileName();
        kd.bos.fileservice.FileServiceFactory.getImageFileService().upload(new kd.bos.fileservice.FileItem(
                file.getFileName().toString(), path, new java.io.ByteArrayInputStream(content)));
        view().getModel().setValue(key, path);
    }

    /** Types text into an editor control (code or rich text), as the browser reports it. */
    private void type(String key, String text) {
        Control c = view().getControl(key);
        if (!(c instanceof kd.bos.form.control.TextControl)) throw new IllegalArgumentException("no editor " + key);
        ((kd.bos.form.control.TextControl) c).setText(text);
    }

    /** Clicks a tree node as a person would: the node gets the focus, then the listeners hear the click. */
    private void node(String[] a) {
        kd.bos.form.control.TreeView tree = view().getControl(a[0]);
        kd.bos.entity.tree.TreeNode node = tree.findNode(a[1]);
        if (node == null) throw new IllegalArgumentException("no node " + a[1] + " in " + a[0]);
        tree.focusNode(node);
        tree.treeNodeClick(node.getParentid(), node.getId());
    }

    /** Imports rows into the bill that the current import screen names (billFormId), or into the current bill. */
    @SuppressWarnings("unchecked")
    private void importRows(JSONArray json) {
        FormView v = view();
        String bill = v.getFormShowParameter().getCustomParam("billFormId");
        FormView target = v;
        if (bill != null) {
            FormShowParameter p = new FormShowParameter();
            p.setFormId(bill);
            p.setParentPageId(v.getPageId());
            target = FormView.create(p);
            target.open();
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        json.forEach(o -> rows.add((Map<String, Object>) o));
        InitImportDataEventArgs init = new InitImportDataEventArgs(target, rows);
        for (AbstractFormPlugin p : target.getPlugins()) p.initImportData(init);
        int imported = 0;
        for (Map<String, Object> row : rows) {
            BeforeImportDataEventArgs e = new BeforeImportDataEventArgs(target, row);
            for (AbstractFormPlugin p : target.getPlugins()) p.beforeImportData(e);
            if (e.isCancel()) {
                print("import: skipped " + JSON.toJSONString(row));
                continue;
            }
            DynamicObject d = new DynamicObject(new DynamicObjectType(target.getMeta().entityName()));
            FormMeta meta = target.getMeta();
            row.forEach((k, val) -> d.set(k, val instanceof Map ? reference(meta.fieldType(k), (Map<String, Object>) val) : val));
            ORM.create().save(d);
            imported++;
        }
        print("import: " + imported + " of " + rows.size() + " rows imported");
    }

    /** An imported reference: by id, else by its "importprop" (number by default) among the stored objects. */
    private static Object reference(String type, Map<String, Object> ref) {
        if (ref.containsKey("id") || type == null || !type.contains(":")) return ref.get("id");
        String prop = ref.containsKey("importprop") ? (String) ref.get("importprop") : "number";
        List<DynamicObject> found = ORM.create().load(type.substring(type.indexOf(':') + 1),
                new QFilter[]{new QFilter(prop, "=", ref.get(prop))}, null, 1);
        return found.isEmpty() ? null : found.get(0).getPkValue();
    }

    private void confirm(String[] a) {
        view().answerConfirm(a[0], a[1]);
    }

    /** The newest form that the code showed; with a key, the form shown in that container of the current one, else the newest open one of that form. */
    private void child(String[] a) {
        FormView shown = a.length == 0 ? FormView.lastShown() : current().shownIn(a[0]) != null ? current().shownIn(a[0]) : FormView.lastShown(a[0]);
        if (shown == null || shown.isClosed()) throw new IllegalStateException("no form shown");
        visited.add(current = shown);
        print("current: " + current.getFormId());
    }

    /**
     * A person confirms one of the host's own forms (one without plugins of the project): it returns
     * the data, where lists of objects are rows of a collection, and closes.
     */
    private void returnData(JSONObject json) {
        view().returnDataToParent(plainOrRows(json));
        close();
    }

    @SuppressWarnings("unchecked")
    private static Object plainOrRows(Object json) {
        if (isLocale(json)) return new kd.bos.dataentity.entity.OrmLocaleValue(((JSONObject) json).toJavaObject(Map.class));
        if (json instanceof JSONObject) {
            Map<String, Object> map = new java.util.LinkedHashMap<>();
            ((JSONObject) json).forEach((k, v) -> map.put(k, plainOrRows(v)));
            return map;
        }
        if (json instanceof JSONArray && !((JSONArray) json).isEmpty() && ((JSONArray) json).get(0) instanceof JSONObject) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType("rows"), null);
            for (Object r : (JSONArray) json) rows.add(toObject("rows", (JSONObject) r));
            return rows;
        }
        return json;
    }

    /** Back to the form that showed the current one, which stays open (a list shown in a container). */
    private void parent() {
        FormView parent = (FormView) current().getParentView();
        if (parent == null || parent == root) throw new IllegalStateException("no parent form");
        current = parent;
        print("current: " + current.getFormId());
    }

    private void close() {
        FormView v = view();
        v.close();
        if (v.isClosed()) {
            FormView parent = (FormView) v.getParentView();
            current = parent == root ? null : parent;
        }
    }

    private void show() {
        FormView v = current();
        print("model: " + v.getFormId() + " " + v.getModel().getDataEntity());
        for (Map.Entry<String, Control> c : v.getControls().entrySet()) {
            String state = c.getValue().state();
            if (state != null) print("control: " + c.getKey() + " " + state);
        }
    }
}
