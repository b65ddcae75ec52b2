/*
 * Drives the new-style portal main page: it configures the client slide-out panels and the tab
 * strip, loads the current user's name and organization combo, and handles clicks, tab closing and
 * tab reopening. Organization data loads in two client round trips. afterCreateNewData queues
 * "loadCurrentOrgData", which fills the combo with the single current organization and stores its
 * id in the page cache. It then queues "initOrgComboEdit", which replaces that item with every
 * permitted organization and marks the user's default. Tab handlers keep server-side session views
 * and client windows in step, and reopened tabs always get a fresh page id.
 */
package kd.bos.portal.pluginnew.newmainpage;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.TabCloseEvent;
import kd.bos.form.control.events.TabCloseListener;
import kd.bos.form.control.events.TabOperationEvent;
import kd.bos.form.control.events.TabOperationListener;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.login.utils.StringUtils;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.UserHasPermOrgCache;
import kd.bos.portal.pluginnew.common.MainPageAbstract;
import kd.bos.portal.service.factory.MenuModeFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 新版主页面插件
 */
public class MainPageNewPlugin extends MainPageAbstract implements ClickListener, TabCloseListener, TabOperationListener {

    @Override
    public String getUsericon() {
        // The key returned here is also a case in click, so clicking this icon opens the personal
        // center.
        return "newusericon";
    }

    @Override
    public boolean isNewPortal() {
        // Always true, so the first check in tabReOpen depends only on whether tile menu mode is
        // enabled.
        return true;
    }


    @Override
    public void setSlideBill(IClientViewProxy proxyIn) {

        //设置展开方向 和 菜单标识
        Map<String, Object> personalCenterMap = new HashMap<>(1);
        // Each "setSlideBillFormId" action registers one slide-out form with the client: the
        // personal center, task and message panel, marked menu list and app list. All four sit 48
        // pixels below the top.
        personalCenterMap.put("direction", "topRight");
        personalCenterMap.put("formId", "bos_portal_personalcenter");
        // 新风格个人中心样式
        personalCenterMap.put("visualStyle", "newDesign");
        Map<String, Object> offset = new HashMap<>();
        offset.put("top", 48);
        personalCenterMap.put("offsetInAllDC", offset);
        Map<String, Object> borderRadius = new HashMap<>();
        //设置菜单圆角，仅新样式弹框布局样式可通过该属性设置圆角
        borderRadius.put("borderRadius", "8px");
        //设置阴影,仅新样式布局样式可通过该属性设置阴影
        borderRadius.put("boxShadow", "0px 9px 24px 6px rgb(0 0 0 / 10%)");
        personalCenterMap.put("style", borderRadius);
        proxyIn.addAction("setSlideBillFormId", personalCenterMap);


        Map<String, Object> taskMap = new HashMap<>(1);
        taskMap.put("dc", "right");
        taskMap.put("formId", "bos_portal_taskandmsg");
        //设置距离顶部距离
        Map<String, Object> taskOffset = new HashMap<>();
        taskOffset.put("top", 48);
        taskMap.put("offsetInAllDC", taskOffset);
        //设置阴影,仅新样式布局样式可通过该属性设置阴影
        Map<String, Object> taskNewBoxShadow = new HashMap<>();
        taskNewBoxShadow.put("boxShadow", "0px 30px 24px 6px rgb(0 0 0 / 10%)");
        taskMap.put("style", taskNewBoxShadow);
        proxyIn.addAction("setSlideBillFormId", taskMap);

        Map<String, Object> map = new HashMap<>();
        map.put("direction", "top");
        map.put("formId", "portal_usermarkedmenulist");
        map.put("offset", 48);
        proxyIn.addAction("setSlideBillFormId", map);

        Map<String, Object> makeNewMap = new HashMap<>();
        makeNewMap.put("direction", "left");
        makeNewMap.put("formId", "bos_portal_myapp_new");
        //设置距离顶部距离
        Map<String, Object> offsetInAllDCMap = new HashMap<>();
        offsetInAllDCMap.put("top", String.valueOf(48));
        makeNewMap.put("offsetInAllDC", offsetInAllDCMap);
        //设置阴影,仅新样式布局样式可通过该属性设置阴影
        Map<String, Object> makeNewBoxShadow = new HashMap<>();
        makeNewBoxShadow.put("boxShadow", "-9px 24px 24px 6px rgb(0 0 0 / 10%)");
        makeNewMap.put("style", makeNewBoxShadow);
        //设置遮罩及关闭按钮样式
        Map<String, Object> maskInfoMap = new HashMap<>();
        maskInfoMap.put("isShowHeader", true);
        maskInfoMap.put("bgColor", "rgba(55,55,55,.5)");
        makeNewMap.put("maskInfo", maskInfoMap);
        proxyIn.addAction("setSlideBillFormId", makeNewMap);

        //主页tab设置固定，tab页面不允许关闭
        Map<String, Object> homepageTabMap = new HashMap<>();
        // Pins the home tab so it cannot be closed; the tab key comes from getMainPageTabKey, so a
        // custom home page key stays pinned too.
        homepageTabMap.put("tabCanFixed", Boolean.TRUE);
        homepageTabMap.put("homeTabKey", getMainPageTabKey());
        this.getView().updateControlMetadata("homepagetabap", homepageTabMap);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = this.getControl("tabap");
        // Controls may be absent from a given layout, so listeners are added only when getControl
        // finds them.
        if (tab != null) {
            tab.addTabCloseListener(this);
            tab.addTabReOpenListener(this);
        }

        ComboEdit comboEdit = this.getControl("orgcombofield");
        if (comboEdit != null) {
            comboEdit.addClickListener(this);
        }
        this.addClickListeners("usernameiconflex", "username");
    }

    /**
     * 新门户样式一些控件设置
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 平铺菜单控件显示
        if (MenuModeFactory.tileMenuModeEnable()) {
            Map<String, Object> tabMap = new HashMap<>();
            tabMap.put("hideNav", false);
            tabMap.put("tabStyle", 5);
            tabMap.put("canSlide", true);
            //设置tab拖动排序
            tabMap.put("sddi", true);
            this.getView().updateControlMetadata("tabap", tabMap);

            // 设置工作台页签图标
            Map<String, Object> iconMap = new HashMap<>();
            iconMap.put("icon", "kdfont kdfont-gongzuotai");
            this.getView().updateControlMetadata("tabpageap", iconMap);
            this.getView().updateControlMetadata("gpt_home_page", iconMap);

            // 自定义主页首页tab页签配置
            String tabKey = (String) SystemParamServiceHelper.getPublicParameter("mainpage_tab_key");
            // Only a non-empty "mainpage_tab_key" public parameter gets the workbench icon;
            // otherwise no extra tab is touched.
            if (StringUtils.isNotEmpty(tabKey)) {
                this.getView().updateControlMetadata(tabKey, iconMap);
            }

            // 设置协同门户页签图标
            Map<String, Object> yzjIconMap = new HashMap<>();
            yzjIconMap.put("icon", "kdfont kdfont-xietongyun");
            this.getView().updateControlMetadata("yzjportal", yzjIconMap);

            Map<String, Object> comboMap = new HashMap<>();
            comboMap.put("defType", 1);
            comboMap.put("skipShortCutFocus", true);
            comboMap.put("fp", ResManager.loadKDString("请输入组织名称/编码", "MainPageNewPlugin_23", "bos-portal-plugin", new Object[0]));
            this.getView().updateControlMetadata("orgcombofield", comboMap);

            this.getView().setVisible(Boolean.FALSE, new String[]{"homepagetabap"});
        }

        if (MenuModeFactory.accountAndOrgVisible()) {
            // The account and organization area stays hidden until the client calls back.
            // clientCallBack then shows it and fills it, so the page renders before those queries
            // run.
            this.getView().setVisible(Boolean.FALSE, new String[]{"accountorgflex"});
            this.getView().addClientCallBack("loadCurrentOrgData");
            setUserName();
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"accountorgflex", "username"});
        }
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Keys not listed fall through with no action.
        switch (key) {
            case "orgcombofield":
                setDefaultOrg(evt);
                break;
            case "newusericon":
            case "username":
            case "usernameiconflex":
                openPersonalCenter();
                break;
        }
    }

    /**
     * 打开个人中心
     */
    private void openPersonalCenter() {
        IClientViewProxy proxyIn = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
        Map<String, Object> personalCenterMap = new HashMap<>(1);
        personalCenterMap.put("formId", "bos_portal_personalcenter");
        proxyIn.addAction("showSlideBill", personalCenterMap);
    }

    /**
     * 设置或取消用户默认组织
     *
     * @param evt
     * @return void
     */
    private void setDefaultOrg(EventObject evt) {
        // Only a ClickEvent carries the params map with "setDefault" and "id"; any other event is
        // ignored.
        if (!(evt instanceof ClickEvent)) {
            return;
        }

        ClickEvent clickEvent = (ClickEvent) evt;
        Map<String, Object> paramsMap = clickEvent.getParamsMap();
        Object setDefault = paramsMap.get("setDefault");
        long userId = RequestContext.get().getCurrUserId();
        // The flag is compared as text, so both Boolean.TRUE and the string "true" set the
        // default; null or anything else removes it. "id" must be present and hold a long,
        // otherwise parsing throws.
        if (setDefault != null && Boolean.TRUE.toString().equals(setDefault.toString())) {
            //保存用户默认组织信息
            UserServiceHelper.setUserDefaultOrg(userId, Long.parseLong(paramsMap.get("id").toString()));
        } else {
            // 不为默认时需要把用户默认组织删除
            deleteDefaultOrg(userId, Long.parseLong(paramsMap.get("id").toString()));
        }
        // Sends the same params back to the combo's "updateDefaultValue" method so the client
        // shows the new default state.
        setDefault(paramsMap);
    }

    /**
     * Deletes only the bas_userdefaultorg rows matching both this user and this organization;
     * other users' defaults are untouched.
     */
    private void deleteDefaultOrg(Long userId, Long orgId) {
        // 默认组织
        QFilter userFilter = new QFilter("user", "=", userId);
        QFilter orgFilter = new QFilter("org", "=", orgId);
        QFilter[] filters = {userFilter, orgFilter};
        DeleteServiceHelper.delete("bas_userdefaultorg", filters);
    }

    /**
     * 在连续开启账套和组织的情况下，设置组织和账套显示的文字。可能只有账套没有组织，也可能两者都有
     *
     * @return void
     */
    private void setAccountName() {
        List<Account> allAccounts = AccountUtils.getAllAccounts(RequestContext.get().getTenantId());

        // With zero or one account there is nothing to choose between, so the account label and
        // its separator are hidden.
        if (allAccounts.size() <= 1) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"accountlabelap", "splitlabel"});
            return;
        }

        Account account = AccountUtils.getAccountById(RequestContext.get().getAccountId());
        // If the request's account id is not found, the label keeps whatever text it had.
        if (account != null) {
            Label label = (Label) getControl("accountlabelap");
            label.setText(account.getAccountName());
        }
    }

    private void setDefault(Map<String, Object> map) {
        IClientViewProxy viewProxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
        viewProxy.invokeControlMethod("orgcombofield", "updateDefaultValue",
                new Object[]{map});
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);
        // The names matched here are the callbacks queued by afterCreateNewData and
        // loadCurrentOrgData, so this method drives the two-step organization loading.
        if ("loadCurrentOrgData".equals(e.getName())) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"accountorgflex"});
            this.setAccountName();
            this.loadCurrentOrgData();
        } else if ("initOrgComboEdit".equals(e.getName())) {
            this.initOrgComboEdit();
        }
    }

    /**
     * 在开启组织的情况下，初始化时先加载单个组织的组件，后续再加载带权限的全部组织
     *
     * @return void
     */
    private void loadCurrentOrgData() {
        long orgId = this.getPermissionOrg();
        DynamicObject userOrg = QueryServiceHelper.queryOne("bos_org", "id, name, number", new QFilter[]{new QFilter("id", "=", orgId)});
        // A missing organization stops here before "initOrgComboEdit" is queued, so the full
        // organization list is never loaded on this path.
        if (null == userOrg) {
            return;
        }

        long id = userOrg.getLong("id");
        String name = userOrg.getString("name");
        String number = userOrg.getString("number");

        ComboItem item = new ComboItem();
        // The caption is number then name with one space, e.g. number "01" and name "Head Office"
        // give "01 Head Office"; the item value is the id as a string.
        item.setCaption(new LocaleString(String.format("%s %s", number, name)));
        item.setValue(id + "");

        List<ComboItem> list = new ArrayList<>(10);
        list.add(item);
        ComboEdit comboEdit = (ComboEdit) this.getControl("orgcombofield");
        comboEdit.setComboItems(list);
        this.getModel().setValue("orgcombofield", orgId);

        // Cached so that initOrgComboEdit selects the same organization instead of resolving the
        // permission organization again.
        this.getPageCache().put("orgId", orgId + "");

        // 初始化组织下拉框
        this.getView().addClientCallBack("initOrgComboEdit");
    }

    /**
     * 重新加载组织下拉框,优先初始化之前加载的组织，不存在再初始化权限默认组织
     *
     * @return void
     */
    private void initOrgComboEdit() {
        // 优先读之前默认的组织
        String orgIdStr = this.getPageCache().get("orgId");
        long orgId;
        // If nothing was cached, for example when loadCurrentOrgData was skipped, the organization
        // is worked out again from permissions.
        if (orgIdStr == null) {
            orgId = this.getPermissionOrg();
        } else {
            orgId = Long.parseLong(orgIdStr);
        }

        DynamicObjectCollection datas = getUserHasPermOrgs(orgId);
        List<ComboItem> list = new ArrayList<>(10);
        List<Long> ids = new ArrayList<>(10);
        datas.forEach(orgData -> {
            Long id = orgData.getLong("id");
            // The query can return the same organization more than once, so ids already added are
            // skipped and the combo never shows a duplicate item.
            if (ids.contains(id)) {
                return;
            }

            String name = orgData.getString("name");
            String number = orgData.getString("number");

            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(String.format("%s %s", number, name)));
            item.setValue(id + "");
            list.add(item);
            ids.add(id);
        });
        // An empty result leaves the single-item combo from loadCurrentOrgData as it is.
        if (list.size() > 0) {
            ComboEdit comboEdit = (ComboEdit) this.getControl("orgcombofield");
            comboEdit.setComboItems(list);
            this.getModel().setValue("orgcombofield", orgId);

            //设置默认组织
            Map<String, Object> map = new HashMap<>();
            // Marks the user's stored default organization in the combo, which can differ from the
            // selected organization.
            long defaultOrgId = UserServiceHelper.getUserDefaultOrgID(RequestContext.get().getCurrUserId());
            map.put("id", defaultOrgId + "");
            map.put("setDefault", true);
            setDefault(map);
        }
    }

    /**
     * 获取用户拥有的组织
     *
     * @param orgId 无权限组织时使用的默认组织id
     * @return kd.bos.dataentity.entity.DynamicObjectCollection
     */
    private DynamicObjectCollection getUserHasPermOrgs(long orgId) {
        long userId = RequestContext.get().getCurrUserId();

        // Only permitted organizations whose structure view is in viewList are returned, sorted by
        // number.
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getUserHasPermOrgs(userId, true);
        QFilter orgFilter = new QFilter("id", "in", hasPermOrgResult.getHasPermOrgs());
        List<Long> viewList = new ArrayList<>(2);
        viewList.add(15L);
        QFilter viewFilter = new QFilter("structure.view", "in", viewList);

        QFilter[] filters = {viewFilter, orgFilter};

        DynamicObjectCollection datas = QueryServiceHelper.query("bos_org", "id, name, number", filters, "number asc");
        // If nothing matches, the combo falls back to the given organization alone, which may also
        // be empty if that id does not exist.
        if (CollectionUtils.isEmpty(datas)) {
            datas = QueryServiceHelper.query("bos_org", "id, name, number", new QFilter[]{new QFilter("id", "=", orgId)});
        }
        return datas;
    }

    /**
     * 获取权限下的默认组织
     *
     * @return java.lang.Long
     */
    private Long getPermissionOrg() {
        long userId = RequestContext.get().getCurrUserId();
        //获取切换组织信息
        Long newOrgId = UserHasPermOrgCache.processChangeLoginOrg(userId + "", null);
        if (newOrgId != null) {
            return newOrgId;
        }
        long orgId = RequestContext.get().getOrgId();
        QFilter idFilter = new QFilter("id", "=", orgId);
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        DynamicObject userOrg = QueryServiceHelper.queryOne("bos_org", "id", new QFilter[]{idFilter, enableFilter});
        // A disabled or missing request organization becomes 0 before the cache is asked for a
        // substitute; if none comes back, 0 is returned.
        if (null == userOrg) {
            orgId = 0;
        }
        Long hasPermLoginOrg = UserHasPermOrgCache.resetHasPermLoginOrg(userId, orgId);
        if (hasPermLoginOrg != null) {
            return hasPermLoginOrg;
        }
        return orgId;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only the organization combo is handled; any other property change is ignored, and super
        // is not called.
        if ("orgcombofield".equals(name)) {
            Object orgId = this.getModel().getValue("orgcombofield");
            // Persists the switch through UserServiceHelper so the chosen organization is kept for
            // the user.
            if (orgId != null) {
                // 切换组织和账套时需要维护
                UserServiceHelper.switchUserDefaultOrg(Long.parseLong(orgId.toString()));
            }
        }
    }

    /**
     * 设置当前用户名字
     *
     * @return void
     */
    private void setUserName() {
        String userIdStr = RequestContext.get().getUserId();
        long userId = Long.parseLong(userIdStr);

        String selectFields = "id, name";
        QFilter idFilter = new QFilter("id", "=", userId);
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        QFilter[] filters = {idFilter, enableFilter};

        // The enable filter means a disabled user matches nothing, and the username field is then
        // left unset.
        DynamicObject userObj = BusinessDataServiceHelper.loadSingleFromCache(
                "bos_user", selectFields, filters);
        if (userObj != null) {
            this.getModel().setValue("username", userObj.getString("name"));
        }
    }

    /**
     * 重写tab页签关闭方法，tab页签关闭时，session中存储的页面要删掉
     */
    @Override
    public void tabClose(TabCloseEvent evt) {
        List<String> tabKeys = evt.getTabKeys();
        List<Map<String, String>> tabListClose = new ArrayList<>(10);
        // Each closed tab's server-side view is closed if it is still in the session. Its page id
        // is also collected so one "closeWindow" action closes all of them on the client.
        for (String tabKey : tabKeys) {
            // 会话中移除页面
            IFormView formView = SessionManager.getCurrent().getViewNoPlugin(tabKey);
            if (formView != null) {
                formView.close();
            }

            HashMap<String, String> arg = new HashMap<>();
            arg.put("pageId", tabKey);
            tabListClose.add(arg);
        }

        IClientViewProxy clientViewProxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
        clientViewProxy.addAction("closeWindow", tabListClose);
    }

    /**
     * 重写tab页签重新打开方法，使得新门户风格标签页不复用缓存的formview，而是直接打开新页面
     */
    @Override
    public void tabReOpen(TabOperationEvent tabReopenEvent) {
        if (!this.isNewPortal() || !MenuModeFactory.tileMenuModeEnable()) {
            return;
        }

        // Reopening is refused once the tab strip holds more than 100 items; limitOpenPageNumber
        // shows the message.
        if (!limitOpenPageNumber()) {
            return;
        }

        String pageId = tabReopenEvent.getTabKey();
        IFormView formView = this.getView().getViewNoPlugin(pageId);
        // If the page is no longer in the session there is no show parameter to reuse, so nothing
        // opens.
        if (formView == null) {
            return;
        }

        String mainPageId = this.getView().getPageId();
        // 针对会话内页面，需根据规则重新生成
        final String menuPageId;
        // Page ids that contain the main page id are rebuilt from the part before "root" plus the
        // main page id, e.g. "abcrootM1" with main page "M1" becomes "abcM1"; other ids are kept
        // as they are.
        if (pageId.contains(mainPageId)) {
            menuPageId = pageId.substring(0, pageId.indexOf("root")) + mainPageId;
        } else {
            menuPageId = pageId;
        }

        FormShowParameter formShowParameter = formView.getFormShowParameter();
        // Sixteen random digits are appended so the reopened tab gets a new page id instead of
        // reusing the cached form view.
        formShowParameter.setPageId(menuPageId + StringUtils.randomNumber(16));
        this.getView().showForm(formShowParameter);
    }

    /**
     * 新门户 页签打开数量限制到100个
     *
     * @return 是否可以打开新页签
     */
    private boolean limitOpenPageNumber() {
        Tab tab = (Tab) this.getView().getControl("tabap");
        List<Control> items = tab.getItems();
        // The check is strictly greater than 100, so 101 items block and 100 still allow one more;
        // a null item list always allows.
        if (items != null && items.size() > 100) {
            this.getView().showMessage(ResManager.loadKDString("最多只能同时打开100个页面。", "TileMenuModeServiceImpl_0", "bos-portal-plugin", new Object[]{}));
            return false;
        }
        return true;
    }
}
