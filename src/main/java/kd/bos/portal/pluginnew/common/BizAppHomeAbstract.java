/*
 * Collects help content for a form's page help panel and hands it to the subclass through
 * showHotQuestion. Custom help entries read from the database are placed ahead of results from a
 * remote knowledge search. knowledgeSearch runs that search and a special-knowledge lookup at the
 * same time on a shared cached thread pool, and waits at most three seconds for the search.
 * Clicking a custom entry opens its link and adds one to its stored page-view count. A custom help
 * menu is built from extension plugins, and its keys are kept in the page cache so that later
 * clicks can be matched back to those plugins.
 */
package kd.bos.portal.pluginnew.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.license.api.ILicenseService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.service.IPageHelpCustomMenuService;
import kd.bos.portal.service.VersionService;
import kd.bos.portal.service.bo.PageHelpCustomMenu;
import kd.bos.portal.service.enums.PageHelpMenuEnum;
import kd.bos.portal.util.SerializationUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.sysint.servicehelper.KnowledgeServiceHelper;
import kd.bos.sysint.servicehelper.constant.LocationConst;
import kd.bos.sysint.servicehelper.dto.KnowledgeSearchParams;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;
import kd.bos.util.RevProxyUtil;

import org.apache.commons.lang3.StringUtils;

public abstract class BizAppHomeAbstract extends AbstractFormPlugin {

    protected static Log logger = LogFactory.getLog(BizAppHomeAbstract.class);

    /**
     * One cached pool is shared by every instance of every subclass, and each knowledgeSearch call
     * submits two tasks to it.
     */
    protected static ThreadPool threadPool = ThreadPools.newCachedThreadPool("helpinfo");

    private static final String TYPE_NAME = "typeName";

    /**
     * 资源文件元信息
     */
    private static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";

    /**
     * 标题
     */
    private static final String TITLE = "title";

    /**
     * 社区云图谱链接
     */
    private static final String CCS_ATLAS_URL = "https://forum-one.example/knowledge/atlas?productLineId=2";

    /**
     * 社区云图谱链接
     */
    private static final String COSMIC_ATLAS_URL = "https://forum-two.example/knowledge/atlas?productLineId=29";

    /**
     * 检索页帮助知识并展示热门问题列表；
     * <p>
     * 首页取图谱链接，其他页取业务特性知识图谱地址。
     */
    protected void knowledgeSearch() {
        /**
         * 获取当前界面的分类ID
         */
        String billFormId = getBillFormId();
        Object result = null;
        String entityUrl = null;
        String module = "";
        String domain = "";
        String type = "";

        // The view comes from the subclass. When it is null, module and domain stay empty strings
        // and are sent that way in the search parameters.
        IFormView view = getCurrentView();
        if (view != null) {
            module = view.getFormShowParameter().getAppId();
            // The domain sent to the knowledge search is the cloud number of the app that opened
            // the form.
            domain = AppMetadataCache.getAppInfo(module).getCloudNum();
        }
        String bizentity = billFormId == null ? "" : billFormId;
        String label = "";
        String restrictIn = "domain,module,bizentity";
        String authcode = "";
        String searchScope = "knowledge";
        int page = 1;
        int pageSize = 50;

        /**
         * 获取自定义的数据
         */
        Map<String, Object> customHelp = this.getCustomHelp(module, bizentity);

        KnowledgeSearchParams searchParams = new KnowledgeSearchParams(type, domain, module, bizentity, label, restrictIn,
            "", authcode, page, pageSize, Boolean.TRUE, searchScope);
        // The location is set before submission because the same params object is read by both
        // pooled tasks.
        searchParams.setLocation(LocationConst.PAGE_HELP.code());

        // This future is only awaited on non-home pages, and it is awaited with no timeout.
        Future<String> future = threadPool.submit(() -> this.getKnowledgeSpecial(searchParams));

        Future<String> searchFuture = threadPool.submit(() -> KnowledgeServiceHelper.knowledgeSearch(searchParams));

        String knowledgeSource = null;
        try {
            // A timeout after 3000 ms, an interrupted wait, a failed search task or a response
            // missing totalPages or moreUrl all end up in the catch block below.
            knowledgeSource = searchFuture.get(3000, TimeUnit.MILLISECONDS);

            JSONObject jason = (JSONObject) JSON.parse(knowledgeSource);
            // totalPages only sets the list's starting capacity, because only the first page of
            // results is ever added.
            int totalPages = Integer.parseInt(jason.get("totalPages").toString());
            String moreUrl = jason.get("moreUrl").toString();

            List<String> sources = new ArrayList<>(totalPages);
            sources.add(knowledgeSource);

            // The merged list puts custom entries first, followed by the knowledge items in
            // response order.
            Map<String, Object> parseResult = parse(sources, customHelp);

            // When the search returns a non-empty moreUrl, productId, domain and module are
            // appended to it, joined by the separator that RevProxyUtil.getHttpParamCollectFlag
            // picks for that URL.
            if (!"".equals(moreUrl)) {
                int produceId = KnowledgeServiceHelper.getProductId();

                Map<String, Object> params = new HashMap<>();
                params.put("productId", produceId);
                params.put("domain", searchParams.getDomain());
                params.put("module", searchParams.getModule());

                String destUrl = this.getUrlParamsByMap(params);
                parseResult.put("moreUrl", moreUrl + RevProxyUtil.getHttpParamCollectFlag(moreUrl) + destUrl);
            }
            result = parseResult;

        } catch (Exception e) {
            logger.error("getHelpInfo error", e);
            // A failure shows only the custom entries when getCustomHelp produced a list.
            // Otherwise the raw response is parsed as a map, and knowledgeSource is still null
            // here if the wait itself failed.
            if (customHelp.get("list") != null) { // 获取返回结果失败的情况下，只展示自定义数据
                result = customHelp;
            } else {
                result = JSON.parseObject(knowledgeSource, Map.class);
            }
        }

        /**
         * 知识图谱链接：首页取图谱链接，其他页取业务特性知识图谱地址
         */
        if (this.isHomepage()) {
            entityUrl = this.getEntityUrl();
        } else {
            try {
                // This blocks until the special-knowledge call finishes. Any exception it threw is
                // logged and leaves entityUrl null.
                entityUrl = future.get();
            } catch (Exception e) {
                logger.error("getKnowledgeSpecial error", e);
            }
        }

        showHotQuestion(result, entityUrl);
    }

    /**
     * result may be the merged map, the custom-only map or whatever the raw response parsed into,
     * and entityUrl may be null.
     */
    protected abstract void showHotQuestion(Object result, String entityUrl);

    protected abstract String getBillFormId();

    protected abstract IFormView getCurrentView();

    /**
     * When module and bizentity are both blank, the result is an empty map with no "list" key,
     * which knowledgeSearch tests for. Otherwise the map carries "list", "errcode" and
     * "description".
     */
    private Map<String, Object> getCustomHelp(String module, String bizentity) {
        if (StringUtils.isBlank(module) && StringUtils.isBlank(bizentity)) {
            return Collections.emptyMap();
        }

        QFilter qFilter = buildQFilter(module, bizentity);
        return queryHelpData(qFilter);
    }

    /**
     * Every branch requires onstatus "A". Entries of the module's application that have no
     * business object (null or a single space) are ORed with entries bound to bizentity, or bound
     * to the app's home form number when bizentity is blank.
     */
    private QFilter buildQFilter(String module, String bizentity) {
        QFilter qFilter = new QFilter("onstatus", "=", "A");
        if (kd.bos.util.StringUtils.isNotEmpty(module)) {
            String appNum = getAppNumber(module);
            qFilter.and(new QFilter("application", "=", appNum)
                .and(new QFilter("busobject", "is null", null).or("busobject", "=", " ")));
        }

        QFilter qFilter1 = new QFilter("onstatus", "=", "A");
        if (kd.bos.util.StringUtils.isNotEmpty(bizentity)) {
            qFilter1.and("busobject", "=", bizentity);
        } else {
            String homeNum = AppMetadataCache.getAppInfo(module).getHomeNum();
            qFilter1.and("busobject", "=", homeNum);
        }
        return qFilter.or(qFilter1);
    }

    /**
     * The module number is translated to the id of its bos_devp_bizapplist row, because the help
     * table's application field is matched against that id. It returns null when no row matches.
     */
    private String getAppNumber(String module) {
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("bos_devp_bizapplist", "id",
            new QFilter[] {new QFilter("number", "=", module)});
        return ObjectUtils.isEmpty(dynamicObject) ? null : dynamicObject.getString("id");
    }

    /**
     * At most 50 rows are read, ordered by weight and then by page views, both descending.
     */
    private Map<String, Object> queryHelpData(QFilter qFilter) {
        DynamicObjectCollection helpPageList =
            QueryServiceHelper.query("custom_help_page_list", "id,number,mulititle,helptype,linktype,urllink,label,weight,pageview",
                new QFilter[] {qFilter}, "weight desc,pageview desc", 50);
        Map<String, Object> data = parseCustomData(helpPageList);
        return data;
    }

    /**
     * Builds the same list/errcode/description shape as parse so the two can be merged or shown
     * alike. An exception partway through is logged and keeps the entries built so far.
     */
    private Map<String, Object> parseCustomData(DynamicObjectCollection helpPageList) {
        Map<String, Object> response = new HashMap<>(16);
        List<Map<String, Object>> contentList = new ArrayList<Map<String, Object>>();
        try {
            for (DynamicObject dynamicObject : helpPageList) {
                Map<String, Object> content = new HashMap<String, Object>(8);
                String url = getUrlFromData(dynamicObject);
                // helptype codes "0", "1" and "2" become Question, Article and Course. Any other
                // code gives a null type, and then no typeName is added.
                content.put("type", getHelpType(dynamicObject.getString("helptype")));
                getTypeName(getHelpType(dynamicObject.getString("helptype")), content);
                content.put(TITLE, dynamicObject.getString("mulititle"));
                content.put("url", url);
                content.put("isCustom", true);
                content.put("number", dynamicObject.getString("number"));
                // Label codes "0", "1" and "2" become MUST, NEW and HOT. Other codes store null,
                // and a null label adds no key at all.
                if (null != dynamicObject.getString("label")) {
                    content.put("customLable", getCustomLable(dynamicObject.getString("label")));
                }
                contentList.add(content);
            }
        } catch (Exception e) {
            logger.error(e);
        }
        response.put("list", contentList);

        if (contentList.size() > 0) {
            // errcode is "0" when at least one entry was built and "1" when the list is empty.
            response.put("errcode", "0");
        } else {
            response.put("errcode", "1");
        }
        response.put("description", "");
        return response;
    }

    private String getHelpType(String helpType) {
        String value = null;
        switch (StringUtils.defaultString(helpType)) {
            case "0":
                value = "Question";
                break;
            case "1":
                value = "Article";
                break;
            case "2":
                value = "Course";
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * The switch would throw on null, which the caller's null check prevents.
     */
    private String getCustomLable(String label) {
        String customLable = null;
        switch (label) {
            case "0":
                customLable = "MUST";
                break;
            case "1":
                customLable = "NEW";
                break;
            case "2":
                customLable = "HOT";
                break;
            default:
                break;
        }
        return customLable;
    }

    /**
     * The link opens the custom_help_page form with the record id as its key. For example, id 42
     * gives the context URL, passed through addSlash, followed by
     * index.html?formId=custom_help_page&key=42.
     */
    private String getUrlFromData(DynamicObject dynamicObject) {
        String contextUrl = UrlService.getDomainContextUrl();
        String url = RevProxyUtil.addSlash(contextUrl) + "index.html?formId=custom_help_page&key=" + (dynamicObject.getLong("id"));
        return url;
    }

    /**
     * 点击自定义帮助数据，打开帮助页并累加浏览量
     */
    protected void doCustomHelpClick(String number) {
        // A blank number does nothing. Otherwise the record is loaded by its number, opened, and
        // then its view count is saved.
        if (StringUtils.isBlank(number)) {
            return;
        }
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("custom_help_page_list",
            "id,number,pageview,linktype,onstatus,urllink", new QFilter[] {new QFilter("number", "=", number)});
        openPageUrl(dynamicObject);
        addPageView(dynamicObject);
    }

    /**
     * Only an active ("A") record whose linktype is "1" opens its external urllink. Inactive
     * records and every other link type open the internal help page.
     */
    private void openPageUrl(DynamicObject dynamicObject) {
        String urlFromData = getUrlFromData(dynamicObject);
        if (!"A".equals(dynamicObject.getString("onstatus"))) {
            getView().openUrl(urlFromData);
        } else if ("1".equals(dynamicObject.getString("linktype"))) {
            getView().openUrl(dynamicObject.getString("urllink"));
        } else {
            getView().openUrl(urlFromData);
        }
    }

    /**
     * The count is read from the loaded record, incremented and saved back, so a stored 7 becomes
     * 8.
     */
    private void addPageView(DynamicObject dynamicObject) {
        long pageview = dynamicObject.getLong("pageview");
        pageview = pageview + 1;
        dynamicObject.set("pageview", pageview);
        SaveServiceHelper.update(new DynamicObject[] {dynamicObject});
    }

    /**
     * A URL is chosen only for license mode type 3: a version count below 2 picks
     * COSMIC_ATLAS_URL, and 2 or more picks CCS_ATLAS_URL. Every other mode returns null.
     */
    private String getEntityUrl() {
        String entityUrl = null;

        ILicenseService licenseService = ServiceFactory.getService(ILicenseService.class);
        int modelType = licenseService.getModeType();

        if (modelType == 3) {
            int count = VersionService.getVersionCount();
            if (count < 2) {
                entityUrl = COSMIC_ATLAS_URL;
            } else {
                entityUrl = CCS_ATLAS_URL;
            }
        }

        return entityUrl;
    }

    /**
     * It is true only on the home_page form when its tabap tab control exists and currently shows
     * the tabpageap tab.
     */
    private boolean isHomepage() {
        String formId = getView().getFormShowParameter().getFormId();
        if ("home_page".equals(formId)) {
            Tab appTab = (Tab)getView().getControl("tabap");
            if (appTab != null) {
                String currentTab = appTab.getCurrentTab();
                return "tabpageap".equals(currentTab);
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 解析帮助信息JSON
     *
     * @param sources 知识库返回的帮助信息JSON
     * @param customHelp 自定义帮助数据，排在知识库数据之前
     */
    private Map<String, Object> parse(List<String> sources, Map<String, Object> customHelp) {
        // Each source is parsed on its own, so a malformed source is logged and skipped without
        // losing the others or the custom entries.
        Map<String, Object> response = new HashMap<>();
        List<Map<String, Object>> contentList = new ArrayList<Map<String, Object>>();
        if (customHelp.get("list") != null) {
            contentList.addAll((Collection)customHelp.get("list"));
        }
        for (String source : sources) {
            try {
                JSONObject jason = (JSONObject) JSON.parse(source);
                JSONArray contentJason = (JSONArray) jason.get("content");
                // A missing entity-type throws inside the try block, which drops the rest of that
                // source's items while keeping the ones already added.
                for (Object eachContent : contentJason.toArray()) {
                    JSONObject eachContentJason = (JSONObject) eachContent;
                    String title = (String) eachContentJason.get(TITLE);
                    String url = (String) eachContentJason.get("entityUrl");
                    String entityType = eachContentJason.get("entity-type").toString();

                    Map<String, Object> content = new HashMap<String, Object>();
                    content.put("type", entityType);
                    getTypeName(entityType, content);
                    content.put(TITLE, title);
                    content.put("url", url);
                    contentList.add(content);
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }
        response.put("list", contentList);

        // errcode mirrors parseCustomData: "0" when the combined list has any entry and "1" when
        // it is empty.
        if (contentList.size() > 0) {
            response.put("errcode", "0");
        } else {
            response.put("errcode", "1");
        }
        response.put("description", "");
        return response;
    }

    /**
     * Adds a localized typeName for known types and rewrites LearningCourse to Course, so the
     * caller's "type" value is replaced. Unknown or null types add nothing.
     */
    private void getTypeName(String entityType, Map<String, Object> content) {
        switch (StringUtils.defaultString(entityType)) {
            case "Question":
                content.put(TYPE_NAME,
                    ResManager.loadKDString("问答", "BizAppHomePlugin_11", BOS_PORTAL_PLUGIN));
                break;
            case "Article":
                content.put(TYPE_NAME,
                    ResManager.loadKDString("知识", "BizAppHomePlugin_12", BOS_PORTAL_PLUGIN));
                break;
            case "Course":
            case "LearningCourse":
                content.put("type", "Course");
                content.put(TYPE_NAME,
                        ResManager.loadKDString("课程", "BizAppHomePlugin_13", BOS_PORTAL_PLUGIN));
                break;
            default:
                break;
        }

    }

    /**
     * 拼接url参数
     */
    private String getUrlParamsByMap(Map<String, Object> map) {
        if (map == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue());
            sb.append("&");
        }
        String s = sb.toString();
        // Only the trailing separator is removed. For example, "productId=5&module=x&" becomes
        // "productId=5&module=x".
        if (s.endsWith("&")) {
            s = kd.bos.dataentity.utils.StringUtils.substringBeforeLast(s, "&");
        }
        return s;
    }

    /**
     * 获取业务特性知识图谱地址。
     *  
     * @return 业务特性知识图谱地址
     */
    protected String getKnowledgeSpecial(KnowledgeSearchParams searchParams) {
        // An exception from the remote call is outside the try, so it reaches the caller's
        // future.get. Parse problems inside the try are logged and return null.
        String response = KnowledgeServiceHelper.getKnowledgeSpecial(searchParams);
        String entityUrl = null;
        try {
            JSONObject jason = (JSONObject) JSON.parse(response);
            int errorCode = Integer.parseInt(jason.get("errorCode").toString());
            // A URL is returned only when errorCode is 0 and content is non-empty. In that case it
            // is the entityUrl of the first item.
            if (errorCode == 0) {
                JSONObject data = (JSONObject) jason.get("data");
                JSONArray content = (JSONArray) data.get("content");
                if (content.size() > 0) {
                    JSONObject result = (JSONObject) content.get(0);
                    entityUrl = result.get("entityUrl").toString();
                }
            }
        } catch (Exception e) {
            logger.error("BizAppHomePlugin--getKnowledgeSpecial error", e);
        }
        return entityUrl;
    }

    /**
     * 获取自定义菜单
     * 
     * @param key
     *            页帮按钮的KEY
     */
    protected void getPageHelpCustomMenu(String key) {
        List<IPageHelpCustomMenuService> pageHelpCustomMenuServices = getPageHelpCustomMenuService();
        if (pageHelpCustomMenuServices == null || pageHelpCustomMenuServices.isEmpty()) {
            return;
        }
        List<PageHelpCustomMenu> pageHelpCustomMenus = new ArrayList<>();
        pageHelpCustomMenuServices.forEach(service -> {
            List<PageHelpCustomMenu> datas = service.getPageHelpCustomMenus();
            if (datas != null) {
                // The size check runs before adding, so the list can pass five. For example, five
                // items plus a service returning four gives nine. Later services are then skipped,
                // and the list is trimmed below.
                if (pageHelpCustomMenus.size() > 5) {// 多个插件返回页帮菜单，当已获取到大于5项数据时，不再追加。
                    return;
                }
                pageHelpCustomMenus.addAll(datas);
            }
        });
        if (pageHelpCustomMenus.isEmpty()) {
            return;
        }
        // 页帮菜单最多展示5项
        List<PageHelpCustomMenu> customMenusResult =
            new ArrayList<>(pageHelpCustomMenus.subList(0, Math.min(pageHelpCustomMenus.size(), 5)));
        List<String> customMenuKeys =
            customMenusResult.stream().map(PageHelpCustomMenu::getKey).collect(Collectors.toList());
        // 缓存菜单ID集合，用于识别菜单点击事件
        getPageCache().put("customMenuKeys", SerializationUtils.toJsonString(customMenuKeys));
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        Map<String, Object> map = new HashMap<>();
        map.put("data", customMenusResult);
        map.put("key", key);
        Set<String> hiddenItem = new HashSet<>();
        // Hidden items are collected from every service, including services whose menus were
        // skipped by the five-item limit.
        pageHelpCustomMenuServices.forEach(plugin -> {
            Set<PageHelpMenuEnum> datas = plugin.getHiddenItem();
            if (datas != null) {
                datas.forEach(data -> hiddenItem.add(data.getNumber()));
            }
        });
        map.put("hiddenitem", hiddenItem);
        // The client receives the menus, the key of the help button that was pressed and the
        // hidden item numbers in one action.
        proxy.addAction("pageHelpCustomMenus", map);
    }

    /**
     * 获取页帮自定义菜单项插件
     * 
     * @return 页帮自定义菜单项插件
     */
    private List<IPageHelpCustomMenuService> getPageHelpCustomMenuService() {
        // A failure while creating the plugin proxy is logged and returns null, which callers
        // handle the same way as an empty list.
        List<IPageHelpCustomMenuService> plugins = null;
        try {
            PluginProxy<IPageHelpCustomMenuService> pluginProxy = PluginProxy.create(null,
                IPageHelpCustomMenuService.class, "BOS_SVC_PORTAL_PAGEHELP_CUSTOMMENU", null);
            plugins = pluginProxy.getPlugins();
        } catch (Exception e) {
            logger.error("getPageHelpCustomMenuService error", e);
        }
        return plugins;
    }

    /**
     * 触发页帮自定义菜单项点击事件
     * 
     * @param key
     *            页帮自定义菜单ID
     */
    protected void pageHelpCustomMenuClick(String key) {
        // Nothing happens unless getPageHelpCustomMenu has cached the keys for this page and the
        // clicked key is among them.
        String customMenuKeyStr = getPageCache().get("customMenuKeys");
        if (customMenuKeyStr == null) {
            return;
        }
        List<String> customMenuKeys = (List<String>)SerializationUtils.fromJsonString(customMenuKeyStr, List.class);
        if (!customMenuKeys.contains(key)) {
            return;
        }
        List<IPageHelpCustomMenuService> pageHelpCustomMenuServices = getPageHelpCustomMenuService();
        if (pageHelpCustomMenuServices == null || pageHelpCustomMenuServices.isEmpty()) {
            return;
        }
        // Every registered service receives the click along with the current view.
        pageHelpCustomMenuServices.forEach(service -> service.click(key, getView()));
    }
}
