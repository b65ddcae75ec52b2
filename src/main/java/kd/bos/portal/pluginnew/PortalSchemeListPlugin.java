/*
 * Backs a tree-plus-list page for portal layout schemes, with a left tree of business clouds and
 * their apps and a right list of schemes. The tree is built lazily by getChildNode from node ids
 * tagged "#cloud" or "#app". A JSON map of cloud id to app ids in the page cache links tree
 * building to generateTreeListFilter, which narrows the list when a node is clicked. The enable
 * toolbar button is cancelled in beforeItemClick when the selection would leave more than one
 * enabled scheme per scope. Export writes a scheme into a temporary folder tree, zips it twice and
 * opens a temp-cache download URL; import opens a modal form whose result closedCallBack reports.
 */
package kd.bos.portal.pluginnew;

import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.ShaSignUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.AdminAppResult;
import kd.bos.portal.constant.SchemeType;
import kd.bos.portal.util.AppPackageUtil;
import kd.bos.portal.util.AppUtils;
import kd.bos.portal.util.DevportalUtil;
import kd.bos.portal.util.MainPageSchemeUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.smc.ManageServiceHelper;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Tree nodes use the ids "cloudId#cloud" and "appId#app". Code that needs the bare id cuts at the
 * first '#', so cloud and app ids must not contain that character.
 */
public class PortalSchemeListPlugin extends AbstractTreeListPlugin implements TreeNodeClickListener {

    private static final String NODESUFFIX_CLOUD = "#cloud";
    private static final String NODESUFFIX_APP = "#app";
    private static final String CTRL_BILLLIST = "billlistap";
    private static final String PNL_TREEBTN = "flexpanel_treebtn";
    private static final String CTRL_TREEVIEW = "treeview";
    /**
     * Page-cache key for the JSON map of cloud id to the app ids shown under it. getChildNode
     * writes it and generateTreeListFilter reads it back for cloud-node filtering.
     */
    private static final String PGCACHE_CLOUDAPPMAP = "pgCache_CloudAppMap";
    // 自定义list控件
    private static final String USER_LIST = "billlistap";
    /**
     * Export work area under the JVM temp directory. Each export makes its own random subfolder
     * below the package folder and removes it when finished.
     */
    private static final String LOCALPATH = System.getProperty("java.io.tmpdir") + File.separator + "KINGDEEDOWNLOAD";

    private static final String BOS_DEVPORTAL_BIZCLOUD = "bos_devportal_bizcloud";
    // 编码字段
    private static final String SOURCE_NUMBER = "number";
    // 请求跟踪id
    private static final String TRACEID = RequestContext.get().getTraceId();
    // 数据模型目录
    private static final String DATAMODEL = "datamodel";
    // 应用id
    private static final String BIZAPPID = "bizappid";
    // url名称
    private static final String URL_NAME = "urlname";
    // url
    private static final String URL = "url";
    public static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";
    // 生成应用包时的文件列表txt
    private static final String FILELIST_TXT = "filelist.txt";
    // 启用按钮标识
    private static final String TBLENABLE = "tblenable";
    private static final String ENABLE_STATUS = "2";

    private static Log logger = LogFactory.getLog(PortalSchemeListPlugin.class);
    // 导入
    private static final String IMPORTSCHEME = "importscheme";
    // 导出
    private static final String EXPORT_SCHEME = "exportscheme";
    // 成功标识
    private static final String SUCCESS_MSG = "success";
    // 方案导入上传包表单标识
    private static final String INSTALLAPP_SCHEME = "bos_installapp_scheme";

    /**
     * Both tip texts are loaded through ResManager under the bos-portal-plugin project, so they
     * follow the user's language; the literal is only the default text.
     */
    private String getSysSchemeTipMsg() {
        return ResManager.loadKDString("\u53ea\u5141\u8bb8\u542f\u7528\u4e00\u4e2a\u5168\u5c40\u65b9\u6848\u3002", "PortalSchemeListPlugin_6", BOS_PORTAL_PLUGIN, new Object[0]);
    }
    private String getUserSchemeTipMsg() {
        return ResManager.loadKDString("\u540c\u4e00\u7528\u6237\uff0c\u53ea\u5141\u8bb8\u542f\u7528\u4e00\u4e2a\u4e2a\u6027\u65b9\u6848\u3002", "PortalSchemeListPlugin_7", BOS_PORTAL_PLUGIN, new Object[0]);
    }
    /**
     * Runs before any toolbar item. Only the enable button is checked, and cancelling the event
     * stops the enable operation itself. The global-scheme rules are checked first and the
     * per-user rules second, and each shows its own tip.
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemkey = evt.getItemKey();
        if(TBLENABLE.equals(itemkey)){
            BillList billList = (BillList) getView().getControl(CTRL_BILLLIST);
            // 多选页签选择的行集合
            ListSelectedRowCollection rows = billList.getSelectedRows();
            // With nothing selected, the enable operation is left to run, so the operation's own
            // handling applies.
            if (rows.size() <= 0){
                return;
            }
            // 选择数据主键集合
            Object[] rowPKKeyArr = rows.getPrimaryKeyValues();
            // Both checks look only at selected rows that are still disabled, because
            // getSchemeByIds adds enable = false. A row that is already enabled cannot clash with
            // itself.
            boolean checkSysSchemeEnable = this.checkSysSchemeEnable(rowPKKeyArr, SchemeType.SysDefScheme.getValue());
            if(!checkSysSchemeEnable){
                getView().showTipNotification(getSysSchemeTipMsg());
                evt.setCancel(true);
                return;
            }
            boolean checkUserSchemeEnable = this.checkUserSchemeEnable(rowPKKeyArr, SchemeType.UserScheme.getValue());
            if(!checkUserSchemeEnable){
                getView().showTipNotification(getUserSchemeTipMsg());
                evt.setCancel(true);
                return;
            }
        }


    }

    /**
     * Returns false when enabling the selected global schemes would break the one-enabled rule,
     * either for "main" pages or per app for "app" pages. If no selected row is a disabled scheme
     * of this type, there is nothing to check and the method returns true.
     */
    private boolean checkSysSchemeEnable(Object[] rowPKKeyArr, String schemeType){

        DynamicObject[] protalSchemaObject = this.getSchemeByIds(rowPKKeyArr, schemeType);
        if(protalSchemaObject != null && protalSchemaObject.length > 0 ){

            boolean hasMultiEnableSysScheme = this.hasMultiEnableSysScheme(protalSchemaObject, schemeType);
            if(hasMultiEnableSysScheme) {
                return false;
            }
            boolean hasMultiEnableBizScheme = this.hasMultiEnableBizScheme(protalSchemaObject, schemeType);
            if(hasMultiEnableBizScheme){
                return false;
            }
            return true;
        }

        return true;
    }

    /**
     * Same checks as checkSysSchemeEnable, but scoped per creator. A user may have one enabled
     * "main" scheme, and one enabled "app" scheme for each app.
     */
    private boolean checkUserSchemeEnable(Object[] rowPKKeyArr, String schemeType){

        DynamicObject[] protalSchemaObject = this.getSchemeByIds(rowPKKeyArr, schemeType);
        if(protalSchemaObject != null && protalSchemaObject.length > 0 ){

            boolean hasMultiEnableSysScheme = this.hasMultiEnableUserScheme(protalSchemaObject, schemeType);
            if(hasMultiEnableSysScheme) {
                return false;
            }
            boolean hasMultiEnableBizScheme = this.hasMultiEnableUserBizScheme(protalSchemaObject, schemeType);
            if(hasMultiEnableBizScheme){
                return false;
            }
            return true;
        }

        return true;
    }

    /**
     * Fails when two or more "main" rows are selected together, or when any other "main" scheme of
     * this type is already enabled in the database.
     */
    private boolean hasMultiEnableSysScheme(DynamicObject[] protalSchemaObject, String schemeType){
        // 全局默认方案多选分组
        List<DynamicObject> sysMainSchemes = Arrays.stream(protalSchemaObject).filter(
                scheme -> "main".equals(scheme.get("pagetype"))
        ).collect(Collectors.toList());
        if(sysMainSchemes.size() > 1){
            return true;
        }

        //判断数据库中是否存在全局默认方案
        for(DynamicObject scheme : sysMainSchemes){
            // No bizapp and no creator are passed, so any enabled main scheme of this type other
            // than this id counts as a clash.
            Long id = scheme.getLong("id");
            String pageType =  scheme.getString("pagetype");
            boolean exist = this.hasSameTypeScheme(id, pageType,null,schemeType,null);
            if(exist){
                return true;
            }
        }
        return false;
    }
    /**
     * Groups the selected "app" page rows by app number. A scheme with no bizapp falls under the
     * key "". A group with two or more rows fails right away.
     */
    private boolean hasMultiEnableBizScheme(DynamicObject[] protalSchemaObject, String schemeType){

        // 业务方案按应用分组,key为应用编号，value为应用方案列表
        Map<String, List<DynamicObject>> schemeGroup = Arrays.stream(protalSchemaObject).filter(
                scheme -> "app".equals(scheme.get("pagetype"))
        ).collect(Collectors.groupingBy(scheme -> {
            // Gives the grouping key for a row: the linked app's number, or "" when the row has no
            // app.
            DynamicObject bizApp = scheme.getDynamicObject("bizapp");
            if(bizApp != null){
                return bizApp.get(SOURCE_NUMBER).toString();
            }
            return "";
        }));

        // 判断同一应用是否选中了多个方案
        long count = schemeGroup.values().stream().filter(datas -> datas.size() > 1).count();
        // Any app with more than one selected row means the selection alone would enable
        // duplicates.
        if(count > 0) {
            return true;
        }
        //判断数据库中是否存在启用状态业务方案
        for(Map.Entry<String, List<DynamicObject>> entry : schemeGroup.entrySet()){
            String bizapp = entry.getKey();
            List<DynamicObject> schemes = entry.getValue();

            // Each group now has exactly one row, so that row's id is the one to exclude when
            // looking for an enabled scheme of the same app.
            DynamicObject scheme = schemes.get(0);
            Long id = scheme.getLong("id");
            String pageType =  scheme.getString("pagetype");
            boolean exist = this.hasSameTypeScheme(id, pageType,bizapp,schemeType,null);
            if(exist){
                return true;
            }
        }
        return false;
    }

    /**
     * Groups the selected "main" rows by creator id, with 0 for rows that have no creator. Two
     * rows from the same creator, or an enabled main scheme that creator already has, both fail
     * the check.
     */
    private boolean hasMultiEnableUserScheme(DynamicObject[] protalSchemaObject, String schemeType){

        // 用户全局默认方案多选分组
        Map<Long, List<DynamicObject>> userMainSchemeGroup = Arrays.stream(protalSchemaObject).filter(
                scheme -> "main".equals(scheme.get("pagetype"))
        ).collect(Collectors.groupingBy(scheme -> {
            // Gives the grouping key for a row: the creator's id, or 0 when the row has no
            // creator.
            DynamicObject creator = scheme.getDynamicObject("creator");
            if(creator != null){
                return creator.getLong("id");
            }
            return 0L;
        }));
        long count = userMainSchemeGroup.values().stream().filter(datas -> datas.size() > 1).count();
        if(count > 0) {
            return true;
        }

        //判断数据库中是否存在启用状态用户全局默认方案
        for(Map.Entry<Long, List<DynamicObject>> entry : userMainSchemeGroup.entrySet()){
            // The group key is the creator id passed to hasSameTypeScheme. It only narrows the
            // query because the scheme type is the user type.
            Long creatorId = entry.getKey();
            List<DynamicObject> schemes = entry.getValue();

            DynamicObject scheme = schemes.get(0);
            Long id = scheme.getLong("id");
            String pageType =  scheme.getString("pagetype");

            boolean exist = this.hasSameTypeScheme(id, pageType,null,schemeType,creatorId);
            if(exist){
                return true;
            }
        }
        return false;
    }

    /**
     * Groups the selected "app" rows by the composite key "appNumber,creatorId". For example, app
     * "hr" and creator 1001 give "hr,1001", and a row with neither gives ",0".
     */
    private boolean hasMultiEnableUserBizScheme(DynamicObject[] protalSchemaObject, String schemeType){

        // 用户业务方案按应用分组,key为应用编号,creatorid，value为应用方案列表
        Map<String, List<DynamicObject>> bizUserSchemeGroup = Arrays.stream(protalSchemaObject).filter(
                scheme -> "app".equals(scheme.get("pagetype"))
        ).collect(Collectors.groupingBy(scheme -> {
            // Builds the composite key from the app number and the creator id, falling back to ""
            // and 0 when either link is empty.
            DynamicObject bizApp = scheme.getDynamicObject("bizapp");
            String appNum = "";
            if(bizApp != null){
                appNum = bizApp.get(SOURCE_NUMBER).toString();
            }
            DynamicObject creatorObj = scheme.getDynamicObject("creator");
            Long creatorid = 0L;
            if(creatorObj != null){
                creatorid = creatorObj.getLong("id");
            }
            return appNum+","+creatorid;
        }));

        // 判断同一用户同一应用是否选中了多个方案
        long count = bizUserSchemeGroup.values().stream().filter(datas -> datas.size() > 1).count();
        // Two selected rows for the same user and app already break the rule, so no database
        // lookup is needed.
        if(count > 0) {
            return true;
        }
        //判断数据库中是否存在启用状态用户业务方案
        for(Map.Entry<String, List<DynamicObject>> entry : bizUserSchemeGroup.entrySet()){
            String key = entry.getKey();
            // Splits the key back into its two parts. ",1001" becomes ["", "1001"], so a missing
            // app gives bizapp "" and creator 1001.
            String[] appAndUser = key.split(",");
            String bizapp = appAndUser[0];
            Long creator = Long.valueOf(appAndUser[1]);
            List<DynamicObject> schemes = entry.getValue();

            DynamicObject scheme = schemes.get(0);
            Long id = scheme.getLong("id");
            String pageType =  scheme.getString("pagetype");
            boolean exist = this.hasSameTypeScheme(id, pageType, bizapp, schemeType, creator);
            if(exist){
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the selected rows of the given scheme type for the current deployment mode that are
     * still disabled. Only the fields the grouping code reads are selected.
     */
    private DynamicObject[] getSchemeByIds(Object[] rowPKKeyArr, String schemeType){
        String selectFields = "id,number,name,schemetype,bizapp,pagetype,creator";
        QFilter qId = new QFilter("id", "in", rowPKKeyArr);
        QFilter schemeTypeFilter = new QFilter("schemetype", "=", schemeType);
        // Matches ismultiorg to the page mode, so schemes from the other deployment mode never
        // take part in the checks.
        QFilter ismultiorg = new QFilter("ismultiorg", "=", CardUtils.convertModeType());

        // The query keeps only rows that are still disabled. The enabled ones are not part of what
        // this click would turn on.
        QFilter enableFilter = new QFilter("enable", "=", Boolean.FALSE);
        QFilter[] filters = new QFilter[] { qId.and(schemeTypeFilter).and(ismultiorg).and(enableFilter)};
        // Each selected row becomes one DynamicObject, and no row is read twice for a single
        // check.
        DynamicObject[] protalSchemaObject = BusinessDataServiceHelper.load("portal_scheme", selectFields, filters);
        return protalSchemaObject;
    }

    /**
     * Asks whether any other scheme is already enabled with the same type, mode and page type.
     * When a bizApp is given, an app-number condition is chained onto the filter. For user
     * schemes, a creator condition is chained as well.
     */
    private boolean hasSameTypeScheme(Long id, String pageType, String bizApp, String schemeType, Long creatorId){
        // Excludes the row being enabled, so the lookup only finds other schemes.
        QFilter idFilter = new QFilter("id", "!=", id);
        QFilter schemeTypeFilter = new QFilter("schemetype", "=", schemeType);
        QFilter ismultiorg = new QFilter("ismultiorg", "=", CardUtils.convertModeType());
        QFilter enable = new QFilter("enable", "=", Boolean.TRUE);
        QFilter pageTypeFilter = new QFilter("pagetype", "=", pageType);
        QFilter filters = idFilter.and(schemeTypeFilter).and(ismultiorg).and(enable).and(pageTypeFilter);

        // A null bizApp is used for main-page checks, where the app does not matter.
        if(bizApp != null){
            QFilter bizAppFilter = new QFilter("bizapp.number", "=", bizApp);
            filters.and(bizAppFilter);
        }
        // Only the user scheme type is narrowed by creator, so global schemes clash across all
        // users.
        if(SchemeType.UserScheme.getValue().equals(schemeType)){
            QFilter userFilter = new QFilter("creator", "=", creatorId);
            filters.and(userFilter);
        }

        // Reads only the ids through the cache-backed loader. Any hit means a clash.
        Map<Object, DynamicObject> schemes = BusinessDataServiceHelper.loadFromCache("portal_scheme", "id", new QFilter[] { filters});
        return schemes != null && schemes.size() > 0;
    }
    /**
     * Runs after a list operation. A failed operation ends the method, so no form opens and no
     * cache is cleared for it. The key is lowercased with the English locale so the case labels
     * match however the operation key is cased.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String itemkey = evt.getOperateKey();
        OperationResult opResult = evt.getOperationResult();
        // 操作出现异常，不进行后续处理
        if(opResult != null && !opResult.isSuccess()){
            return;
        }
        // Only import, export, enable and disable have follow-up steps here. Every other key falls
        // to default and does nothing.
        switch(itemkey.toLowerCase(Locale.ENGLISH)){
            // 导入
            case IMPORTSCHEME:
                // Import opens the package-upload form as a modal. Its result comes back through
                // closedCallBack under the action id INSTALLAPP_SCHEME.
                FormShowParameter fsp = new FormShowParameter();
                fsp.setFormId(INSTALLAPP_SCHEME);

                // 监听表单回调,关闭成功进行如下操作
                fsp.setCloseCallBack(new CloseCallBack(this, INSTALLAPP_SCHEME));
                // Opening the form as a modal keeps the user on this upload form until it closes
                // and the close callback runs.
                fsp.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(fsp);
                break;
            // 导出
            case EXPORT_SCHEME:
                BillList billList = (BillList) getView().getControl(CTRL_BILLLIST);
                // 多选页签选择的行集合
                ListSelectedRowCollection rows = billList.getSelectedRows();

                // 选择数据主键集合
                Object[] rowPKKeyArr = rows.getPrimaryKeyValues();
                // With no selection a tip is shown, and the loop that follows does nothing.
                if (rowPKKeyArr.length == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u8981\u6267\u884c\u7684\u6570\u636e","PortalSchemeListPlugin_0",BOS_PORTAL_PLUGIN,new Object[0]));
                }
                // Each selected scheme is exported separately, and each export opens its own
                // download.
                for(Object rowPKKey: rowPKKeyArr){
                    exportScheme((Long)rowPKKey);
                }
                break;
            // Both enable and disable change which schemes are active, so both clear the
            // share-scheme cache.
            case "disable":
            case "enable":
                // 启用和禁用按钮，执行完后清除分享场景方案缓存
                removeShareSchemeCache();
                break;
            default:
                break;
        }
    }

    /**
     * Among the selected rows, finds those of the group scheme type and clears the share-id cache
     * of each bizapp they reference. Any failure is logged and swallowed, so an enable or disable
     * that already succeeded is not reported as an error.
     */
    private void removeShareSchemeCache() {

        try{
            BillList billList = (BillList) getView().getControl(CTRL_BILLLIST);
            // 多选页签选择的行集合
            ListSelectedRowCollection rows = billList.getSelectedRows();
            // 选择数据主键集合
            Object[] rowPKKeyArr = rows.getPrimaryKeyValues();

            // Rows of other scheme types are ignored, because only group schemes have share caches
            // here.
            QFilter typeFilter = new QFilter("schemetype", "=", SchemeType.GroupScheme.getValue());
            // The selected primary keys are turned into a list for the "in" filter.
            QFilter idFilter = new QFilter("id", "in", Stream.of(rowPKKeyArr).collect(Collectors.toList()));
            DynamicObjectCollection datas = QueryServiceHelper.query("portal_scheme", "bizapp", new QFilter[]{idFilter, typeFilter});

            // 拿到应用id
            Set<String> appIds = datas.stream().map(dyObj -> dyObj.getString("bizapp")).collect(Collectors.toSet());
            // 通过应用id删除场景下对应的所有分享缓存
            appIds.forEach(CardUtils::removeShareIdsCache);
            // 拿顶层方案的缓存
            if(appIds.contains("")){
                // A group scheme with an empty bizapp is a top-level scheme, so the cache entry
                // keyed by null is cleared as well.
                CardUtils.removeShareIdsCache(null);
            }
        }catch (Exception e){
            // The error is only logged, so the page never shows a cache failure to the user.
            logger.error("removeShareIdsCache error", e);
        }

    }

    /**
     * Reads the "installmsg" map that the upload form returns. The keys of the entries in
     * "successlist", "repeatsqllist" and "errorlist" are joined into one tip, each list followed
     * by its own localized suffix. For example, successlist [{A:..},{B:..}] adds "A,B," and then
     * the success suffix.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        @SuppressWarnings("unchecked")
        Map<String, Object> retData = (Map<String, Object>) e.getReturnData();
        if(Objects.isNull(retData)){
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String,List<Map<String,String>>> installmsgMap = (Map<String,List<Map<String,String>>>)retData.get("installmsg");
        // A result with no install message, such as a form closed without uploading, shows
        // nothing.
        if(Objects.isNull(installmsgMap)){
            return;
        }
        // Only map keys are used. They name the schemes, and the values are never read.
        List<Map<String,String>> successlist = installmsgMap.get("successlist");
        // All three lists append to the same builder after one common prefix. A list that is
        // missing or empty adds neither names nor a suffix.
        StringBuilder sbSuccess = new StringBuilder(ResManager.loadKDString("\u65b9\u6848:","PortalSchemeListPlugin_1",BOS_PORTAL_PLUGIN,new Object[0]));
        if (Objects.nonNull(successlist) && successlist.size() > 0){
            for (Map<String, String> success: successlist){
                for (String key: success.keySet()){
                    sbSuccess.append(key).append(",");
                }
            }
            sbSuccess.append(ResManager.loadKDString("\u5df2\u88ab\u6210\u529f\u6267\u884c\uff0c\u5df2\u751f\u6548\u3002","PortalSchemeListPlugin_2",BOS_PORTAL_PLUGIN,new Object[0]));
        }
        List<Map<String,String>> repeatsqllist = installmsgMap.get("repeatsqllist");
        if (Objects.nonNull(repeatsqllist) && repeatsqllist.size() > 0){
            for (Map<String, String> repeatsql: repeatsqllist){
                for (String key: repeatsql.keySet()){
                    sbSuccess.append(key).append(",");
                }
            }
            sbSuccess.append(ResManager.loadKDString("\u8be5\u65b9\u6848\u811a\u672c\u5df2\u6267\u884c\u8fc7\uff0c\u4e0d\u80fd\u91cd\u590d\u6267\u884c\u3002","PortalSchemeListPlugin_3",BOS_PORTAL_PLUGIN,new Object[0]));
        }
        List<Map<String,String>> errorlist = installmsgMap.get("errorlist");
        if (Objects.nonNull(errorlist) && errorlist.size() > 0){
            for (Map<String, String> error: errorlist){
                for (String key: error.keySet()){
                    sbSuccess.append(key).append(",");
                }
            }
            sbSuccess.append(ResManager.loadKDString("\u53d1\u751f\u9519\u8bef\uff0c\u672a\u751f\u6548\u3002","PortalSchemeListPlugin_4",BOS_PORTAL_PLUGIN,new Object[0]));
        }
        // The tip is shown even when all three lists are empty, and then it holds only the prefix.
        this.getView().showTipNotification(sbSuccess.toString());
    }

    /**
     * Registers this plugin as click listener on the tree control. The null check lets the plugin
     * run on a layout without that control.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //元数据树形结构控件树节点监听
        TreeView tv = (TreeView) this.getControl(CTRL_TREEVIEW);
        if (tv != null) {
            tv.addTreeNodeClickListener(this);
        }
    }

    /**
     * On page open, focuses the tree root so the list starts out unfiltered.
     */
    @Override
    public void afterCreateNewData(EventObject e)
    {
        super.afterCreateNewData(e);
        // 聚焦左侧树节点
        TreeView treeView = (TreeView) this.getControl(CTRL_TREEVIEW);
        if (treeView != null){
            treeView.focusNode(getTreeModel().getRoot());
        }
        // When MainPageSchemeUtil.isIgnoreSql() is true, the import button is hidden, because
        // import installs scheme SQL.
        if(MainPageSchemeUtil.isIgnoreSql()){
            // 标准版按钮不显示
            this.getView().setVisible(Boolean.FALSE, "importscheme");
        }
    }

    /**
     * Builds the root and its cloud children in one step, so the first render already shows the
     * clouds and fills the cloud-app page cache.
     */
    public void initializeTree(EventObject e) {
        // 创建根节点并加载其下的云节点
        TreeNode root = getTreeModel().createRootNode();
        String rootId = root.getId();
        // Building the root's children is also what first writes PGCACHE_CLOUDAPPMAP to the page
        // cache.
        List<TreeNode> forAddTreeNodes = getChildNode(rootId);
        root.addChildren(forAddTreeNodes);

        // Making the root current leaves the list without a tree filter until the user picks a
        // node.
        getTreeModel().setRoot(root);
        getTreeModel().setCurrentNodeId(root.getId());
    }

    /**
     * 获取节点下的子节点
     * @param curNodeId 当前节点id
     */
    public List<TreeNode> getChildNode(String curNodeId) {
        // Chooses the branch by node id. The fixed id below lists clouds, a "#cloud" id lists that
        // cloud's apps, a "#app" id has no children, and any other id returns an empty list.
        List<TreeNode> forAddTreeNodes = new ArrayList<>();
        // Filled while app nodes are built, then saved to the page cache for
        // generateTreeListFilter.
        Map<String, List<String>> cloudAppMap = new HashMap<>(16);
        // An empty id has no children and writes nothing to the cache.
        if (StringUtils.isEmpty(curNodeId)) {
            return new ArrayList<>();
        }

        // 获取方案使用到的所有应用id
        List<String> allDistinctAppIdInScheme = new ArrayList<>(10);
        // Reading the distinct app ids from the layout table is only needed where app nodes are
        // built. Other nodes skip the query.
        if(curNodeId.equals("8609760E-EF83-4775-A9FF-CCDEC7C0B689") || curNodeId.endsWith(NODESUFFIX_CLOUD)){
            // 只有根节点或者云节点点击才刷新查询方案用到的应用
            allDistinctAppIdInScheme = getAllDistinctAppIdInScheme();
        }
        // 展示所有的云
        if (curNodeId.equals("8609760E-EF83-4775-A9FF-CCDEC7C0B689")) {
            // Every cloud is read, but a cloud is only added when it has at least one app node
            // that passed the filters.
            DynamicObjectCollection allBizClouds = BizCloudServiceHelp.getAllBizClouds();

            // All apps are built in one pass and grouped by cloud, so there is no query per cloud.
            Map<String, List<TreeNode>> cloudAppNodes = this.getCloudAppNodes(cloudAppMap, allDistinctAppIdInScheme);
            // Each cloud that has visible apps becomes a child of the current node, and its apps
            // come attached.
            for (DynamicObject cloud : allBizClouds) {
                String cloudId = (String) cloud.getString("id");
                String cloudName = (String) cloud.getString("name");
                TreeNode cloudNode = new TreeNode();
                // 父节点为根节点
                cloudNode.setParentid(curNodeId);
                // cloudId + #cloud
                String cloudNodeId = cloudId + NODESUFFIX_CLOUD;
                cloudNode.setId(cloudNodeId);
                cloudNode.setText(cloudName);

                // A cloud with no app nodes is skipped, so the tree never shows an empty cloud.
                List<TreeNode> appNodes = cloudAppNodes.get(cloudId);
                if(appNodes == null || appNodes.size() == 0){
                    continue;
                }
                cloudNode.addChildren(appNodes);
                forAddTreeNodes.add(cloudNode);
            }
            // Replaces the whole cached map with the clouds found in this pass.
            getPageCache().put(PGCACHE_CLOUDAPPMAP, SerializationUtils.toJsonString(cloudAppMap));
        } else if (curNodeId.endsWith(NODESUFFIX_CLOUD)) {//展示该云上的所有应用
            // Takes the cloud id from before '#'. For example, "C01#cloud" gives "C01".
            String cloudId = curNodeId.substring(0, curNodeId.indexOf('#'));
            List<String> appIds = new ArrayList<>();
            forAddTreeNodes = getAppNodes(cloudId,appIds, allDistinctAppIdInScheme);

            // Reads the map stored when the root was built and updates only this cloud's app list.
            // The other clouds' entries stay as they were.
            cloudAppMap = (Map<String, List<String>>) SerializationUtils
                    .fromJsonString(getPageCache().get(PGCACHE_CLOUDAPPMAP), Map.class);
            // Refreshing a cloud replaces its app list, so the list filter for that cloud matches
            // the apps now shown.
            cloudAppMap.put(cloudId, appIds);
            getPageCache().put(PGCACHE_CLOUDAPPMAP, SerializationUtils.toJsonString(cloudAppMap));
        } else if (curNodeId.endsWith("#app")) {
            // app节点为叶子节点，不用刷新 防止点击出现问题
            return new ArrayList<>();
        }

        // For the root this holds cloud nodes; for a cloud node it holds that cloud's app nodes.
        return forAddTreeNodes;
    }

    /**
     * Groups every app by its bizcloud and builds app nodes for those that pass all filters. An
     * app is skipped when it is outside the user's admin app range (when one applies), invisible,
     * has a deploystatus other than "2", has no scheme layout, or is disabled.
     */
    private Map<String, List<TreeNode>> getCloudAppNodes(Map<String, List<String>> cloudAppMap, List<String> allDistinctAppIdInScheme) {
        Map<String, List<TreeNode>> cloudAppNodes = new HashMap<>(16);
        DynamicObjectCollection allBizApps = BizAppServiceHelp.getAllBizApps();
        // With no apps, the map stays empty and every cloud is later skipped.
        if (allBizApps.size() == 0) {
            return cloudAppNodes;
        }
        // Disabled app ids and the user's admin range are read once, before the loop over all
        // apps.
        Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
        Long userId = RequestContext.get().getCurrUserId();
        AdminAppResult appResult = PermissionServiceHelper.getAdminApps(userId);

        // The grouping key is bizcloud.toString(), so it must match the cloud id string used by
        // getChildNode.
        Map<String, List<DynamicObject>>  cloudAppDyObj = allBizApps.stream().collect(Collectors.groupingBy(appObj ->
            appObj.get("bizcloud").toString()
        ));
        // Builds, for each cloud, both the app nodes to show and the app ids to cache.
        cloudAppDyObj.forEach((cloudId, appList) -> {
            List<String> appIds = new ArrayList<>();
            List<TreeNode> appTreeNodes = new ArrayList<>();
            // Inside this lambda a return skips only the current app, like continue in a loop.
            appList.forEach(app -> {
                String appId = app.getString("id");
                String appName = app.getString("name");
                boolean visible = app.getBoolean("visible");
                String deployStatus = app.getString("deploystatus");
                // 判断用户是不是管理员
                if (appResult.needAdminAppRange() && !appResult.getAppIds().contains(appId)){
                    // When the admin range applies, an app outside it is left out of the tree.
                    return;
                }
                if (!visible || !"2".equals(deployStatus)) {
                    return;
                }
                // 该应用是否配置了方案
                if(!allDistinctAppIdInScheme.contains(appId)){
                    return;
                }
                // 过滤已禁用的应用
                if (disabledAppIds.contains(appId)) {
                    return;
                }
                TreeNode appNode = new TreeNode();
                // cloudId + #cloud
                appNode.setParentid(cloudId + NODESUFFIX_CLOUD);
                appNode.setId(appId + NODESUFFIX_APP);
                appNode.setText(appName);
                appTreeNodes.add(appNode);
                appIds.add(appId);
            });
            // Only clouds that kept at least one app get an entry in the cache map.
            if (appIds.size() > 0) {
                cloudAppMap.put(cloudId, appIds);
            }
            // Every cloud gets an entry, even with an empty list, and getChildNode skips those.
            cloudAppNodes.put(cloudId, appTreeNodes);
        });
        return cloudAppNodes;
    }

    /**
     * Builds the app nodes for one cloud, keeping visible apps with deploystatus "2" that have a
     * scheme layout. The kept ids are added to appIds when it is not null, so the caller can
     * update the cache.
     */
    private List<TreeNode> getAppNodes(String cloudId, List<String> appIds, List<String> allDistinctAppIdInScheme) {
        List<TreeNode> result = new ArrayList<>();
        // Only this cloud's apps are loaded, so the result holds no apps of other clouds.
        DynamicObjectCollection allBizApps = BizAppServiceHelp.getAllBizAppsByCloudID(cloudId);
        if (allBizApps.size() == 0) {
            return result;
        }
        for (DynamicObject app : allBizApps) {
            String appId = app.getString("id");
            String appName = app.getString("name");
            boolean visible = app.getBoolean("visible");
            String deployStatus = app.getString("deploystatus");
            // Apps that are hidden or not at deploystatus "2" never get a node.
            if (visible && "2".equals(deployStatus)) {
                // 该应用是否配置了方案
                if(!allDistinctAppIdInScheme.contains(appId)){
                    continue;
                }
                TreeNode appNode = new TreeNode();
                appNode.setParentid(cloudId + NODESUFFIX_CLOUD);
                appNode.setId(appId + NODESUFFIX_APP);
                appNode.setText(appName);
                // A null appIds list lets a caller take the nodes without collecting ids.
                if (appIds != null) {
                    appIds.add(appId);
                }
                result.add(appNode);
            }
        }
        return result;
    }

    /**
     * Collects the distinct non-empty fbizappid values from the layout table on the basedata
     * route. These are the apps that own at least one scheme layout.
     */
    private List<String> getAllDistinctAppIdInScheme(){
        List<String> allAppIds = new ArrayList<>();
        // DISTINCT returns each app once, however many layouts point to it.
        String sql = "select distinct fbizappid from t_bas_mainpagelayout";
        // The handler adds rows to the captured list and returns null, so the method returns the
        // list and ignores the query's return value.
        DB.query(DBRoute.basedata, sql, new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws SQLException {
                while(rs.next()){
                    String appId = rs.getString("fbizappid");
                    if(StringUtils.isEmpty(appId)){
                        continue;
                    }
                    allAppIds.add(appId);
                }
                // The return value is ignored; the ids are already in allAppIds.
                return null;
            }
        });
        return allAppIds;
    }

    /**
     * Replaces the default tree filter with this plugin's own bizapp filter. The event is
     * cancelled first, so only the filter added here is applied.
     */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        // Cancelling stops the built-in node filter, which would not understand the "#cloud" and
        // "#app" ids.
        e.setCancel(true);
        // For a node with no matching branch, generateTreeListFilter returns null and no filter is
        // added, so the whole list shows.
        String nodeId = e.getNodeId().toString();
        QFilter subOrgFilter = generateTreeListFilter(nodeId);
        if (subOrgFilter != null) {
            e.addQFilter(subOrgFilter);
        }
    }

    /**
     * Hides the tree's button panel. The tree here is only for navigation, and its nodes are never
     * edited.
     */
    public void initTreeToolbar(EventObject e) {
        // 不显示左侧树按钮
        this.getView().setVisible(false, "flexpanel_treebtn");
    }

    /**
     * Supplies the children of an expanded node from getChildNode, which also refreshes the cached
     * app list of a cloud node.
     */
    public void refreshNode(RefreshNodeEvent e) {
        String curNodeId = (String) e.getNodeId();
        e.setChildNodes(getChildNode(curNodeId));
    }

    /**
     * Turns a node id into a bizapp filter. "A1#app" gives bizapp in [A1], and "C1#cloud" gives
     * bizapp in the ids cached for C1. The root and other ids give null, which means no filter.
     */
    private QFilter generateTreeListFilter(String nodeId) {
        QFilter filter = null;
        // An empty id means the tree root, which keeps the full list.
        if (StringUtils.isEmpty(nodeId)){//树根节点不过滤
            return filter;
        }

        // The cached map is read before the node type is checked. It holds the app ids that
        // getChildNode last cached for each cloud.
        Map<String, List<String>> cloudAppMap = (Map<String, List<String>>)
                SerializationUtils.fromJsonString(
                        getPageCache().get(
                                PGCACHE_CLOUDAPPMAP
                        ), Map.class);
        List<String> appIds = null;
        // An app node filters to its own id, so no cache lookup is needed.
        if (nodeId.endsWith(NODESUFFIX_APP)) {//应用节点
            // 应用节点id形如 appId#app
            String appId = nodeId.substring(0, nodeId.indexOf('#'));
            // A one-element list, so the "in" filter matches this app only.
            appIds = new ArrayList<>();
            appIds.add(appId);
        } else if (nodeId.endsWith(NODESUFFIX_CLOUD)) {//云节点
            // 云节点id形如 cloudId#cloud
            String cloudId = nodeId.substring(0, nodeId.indexOf('#'));
            // A cloud node shows the schemes of every app that getChildNode last cached for that
            // cloud.
            appIds = cloudAppMap.get(cloudId);
        }

        // When appIds is null, no filter is made.
        if (appIds != null) {
            filter = new QFilter("bizapp", "in" , appIds);
        }
        return filter;
    }

    /**
     * Always limits the list to the current deployment mode. Unless the page was opened with
     * schemeSwitchF7 = "true", it also keeps only schemes of usable apps plus all "main" page
     * schemes.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        //获取页面模式租户/独立部署（是否多租户）
        String modeType = CardUtils.convertModeType();
        // Filters added to this list are combined with the list's own query.
        List<QFilter> qFilters = e.getQFilters();
        // This mode filter is added on every path, before the schemeSwitchF7 early return.
        QFilter filter = new QFilter("ismultiorg", "=", modeType);
        qFilters.add(filter);

        // When opened as a scheme picker with this flag, only the mode filter applies.
        String value = (String)this.getView().getFormShowParameter().getCustomParam("schemeSwitchF7");
        if("true".equals(value)){
            return;
        }

        // 方案可以过滤成有效应用的方案
        DynamicObjectCollection allBizApps = BizAppServiceHelp.getAllBizApps();
        // An app is usable only when it is visible and its deploystatus is "2".
        Set<String> allAppIds = allBizApps.stream().filter(app -> {
            boolean visible = app.getBoolean("visible");
            String deployStatus = app.getString("deploystatus");
            return visible && "2".equals(deployStatus);
        }).map(appObj -> appObj.getString("id")).collect(Collectors.toSet());

        // Disabled apps are then removed from that set.
        Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
        if(!CollectionUtils.isEmpty(disabledAppIds)){
            allAppIds.removeAll(disabledAppIds);
        }

        // 用户是不是管理员
        Long userId = RequestContext.get().getCurrUserId();
        // When the user's access is limited to certain apps, the set is cut to that range. An
        // empty range removes every app, so only "main" schemes remain.
        AdminAppResult appResult = PermissionServiceHelper.getAdminApps(userId);
        // Without an admin app range, every usable app stays in the set.
        if (appResult.needAdminAppRange()){
            List<String> appIds = appResult.getAppIds();
            // An empty range keeps no app at all, while a non-empty range keeps only the apps in
            // both sets.
            if(CollectionUtils.isEmpty(appIds)){
                allAppIds.clear();
            } else {
                allAppIds.retainAll(appIds);
            }
        }

        // Matches schemes whose bizapp is in the set of usable apps.
        QFilter qFilter = new QFilter("bizapp", "in", allAppIds);

        // 全局默认方案进行单独过滤
        QFilter mainPageTypeFilter = new QFilter("pagetype", "=", "main");
        // "main" page schemes are ORed in, so they pass whatever their app is.
        qFilter.or(mainPageTypeFilter);

        // This combined condition is added next to the mode filter.
        qFilters.add(qFilter);

    }

    /**
     * 导出方案：生成方案数据包，压缩后提供下载。
     *
     * @param schemeId  方案ID
     */
    private void exportScheme(Long schemeId) {
        // Loads one scheme by id. Only its name is used below, as the download file name.
        String selectFields = "id,number,name,schemetype,bizapp";
        QFilter qId = new QFilter("id", "=", schemeId);
        QFilter[] filters = new QFilter[] { qId };
        // The export reads the scheme's name from this row, so the id must match an existing
        // scheme.
        DynamicObject protalSchemaObject = BusinessDataServiceHelper.loadSingle("portal_scheme", selectFields, filters);
        // This name, with a timestamp added, becomes the file name of the download.
        String zipName = protalSchemaObject.getString("name");

        // These fixed values name the version folder and the package folder inside the work area.
        String defaultAppVersion = "1.5.0";
        String defaultAppPackageName = "defaultAppPackage-dm";
        // Each export gets its own folder, named by the SHA-256 of a random UUID, so exports that
        // run at the same time do not share files.
        String defaultZipPath = PortalSchemeListPlugin.LOCALPATH + File.separator + defaultAppPackageName + File.separator
                + ShaSignUtils.getSHA256StrJava1(UUID.randomUUID().toString());
        // Layout under that folder: datamodel/<version>/main, with the scheme data in the
        // "package" subfolder.
        String defaultAppPath = defaultZipPath + File.separator + DATAMODEL + File.separator + defaultAppVersion
                + File.separator + "main";
        // 选中的应用编号
        String selectCloudNum = "cloudNum";
        String selectAppNum = "selectAppNum";
        // 选中的应用与方案路径
        String selectAppPath = defaultAppPath + File.separator + "package";

        // exportPageScheme fills this list with the names of the SQL files it writes, and
        // createAppXML reads it afterwards.
        List sqlNameList = new ArrayList<>();
        List<Long> listIds = new ArrayList<>(3);
        listIds.add(schemeId);
        // Stays false unless exportPageScheme reports that it wrote scheme files.
        boolean hasXmlFlag = false;
        // The list was just given the single scheme id, so this branch always runs.
        if (!listIds.isEmpty()) {
            // Writes the scheme's files under selectAppPath. The returned flag tells createAppXML
            // whether any were written.
            hasXmlFlag = AppPackageUtil.exportPageScheme(listIds, selectAppPath,sqlNameList);
        }

        // These two message arrays start empty and are passed only to createAppXML.
        JSONArray dbschemaMsg = new JSONArray();
        JSONArray preinsdataMsg = new JSONArray();
        // 生成数据模型xml
        AppPackageUtil.createDataModelXML("", selectAppNum, selectCloudNum, defaultAppVersion,
                defaultZipPath);
        // Writes the app descriptor next to the scheme files, using the collected SQL names and
        // the flag.
        AppPackageUtil.createAppXML("", selectAppNum, selectAppPath, dbschemaMsg, preinsdataMsg, sqlNameList,
                hasXmlFlag);
        // recursiveFiles is given this list to fill with file paths.
        List<String> fileList = new ArrayList<>();
        String datamodelPath = defaultZipPath + File.separator + DATAMODEL;
        // Lists every file written under datamodel, so the manifest can name them.
        List<String> appSourceList = DevportalUtil.recursiveFiles(datamodelPath, fileList);
        StringBuilder appRelPathBuilder = new StringBuilder();
        // 获取应用包相对路径
        appSourceList.forEach(appSource -> {
            // Keeps the part of each path after the first "datamodel". For example,
            // ".../datamodel/v/main/app.xml" becomes "/v/main/app.xml".
            int datamodelIndex = appSource.indexOf(DATAMODEL);
            // The cut starts right after the folder name, so each relative path begins with a
            // separator.
            String appRelPath = appSource.substring(datamodelIndex + DATAMODEL.length());
            // The manifest leaves itself out, so its own path is never written into filelist.txt.
            if (!appRelPath.endsWith(FILELIST_TXT)) {
                appRelPathBuilder.append(appRelPath).append(System.lineSeparator());
            }
        });
        // The manifest filelist.txt sits directly in the datamodel folder, with one relative path
        // per line.
        String appInfoPath = datamodelPath + File.separator + FILELIST_TXT;
        // Writes the collected relative paths into filelist.txt.
        AppPackageUtil.createLogInfo(defaultZipPath, appRelPathBuilder.toString(), appInfoPath);

        // The zip steps must run after the manifest, because they pack the datamodel tree as it
        // then stands.
        createDMZip(defaultZipPath, selectAppPath, defaultAppPackageName);
        // The download step also deletes the work folder, so it has to come last.
        createFileDownloadUrl(defaultZipPath,defaultAppPackageName,zipName);
        // The success marker is passed to the parent view once the download has been opened.
        this.getView().returnDataToParent(SUCCESS_MSG);
    }

    /**
     * 生成dm包
     */
    private void createDMZip(String defaultZipPath, String selectAppPath, String defaultAppPackageName) {
        // The inner package is named by this fixed value, and the outer zip is then built from it.
        String appPackageName = "appPackageName-dm";
        // zipDMFile is given the work folder and this name. The path below expects the result at
        // dm/<name>.zip under that folder.
        AppPackageUtil.zipDMFile(defaultZipPath, appPackageName);
        List<String> appZipNames = new ArrayList<>();
        appZipNames.add(appPackageName);
        // Where the inner zip is expected: <work>/dm/appPackageName-dm.zip.
        String dmPath = defaultZipPath + File.separator + "dm" + File.separator + appPackageName + ".zip";

        // Kept outside the try so the finally block can close it.
        InputStream appMD5Input = null;
        // 计算dm包的md5后删除应用目录
        File selectAppFile = new File(selectAppPath);
        // Any failure here shows the message and returns before the outer zip is built. The later
        // download step then finds no zip and ends in its own error handling.
        try {
            if (!selectAppFile.exists()) {
                selectAppFile.mkdirs();
            }
            // Opening the inner zip fails with an exception if zipDMFile did not create it.
            appMD5Input = new FileInputStream(dmPath);
            // The hash reads the whole inner zip, and the result is not stored.
            DigestUtils.md5Hex(appMD5Input);
            // The raw scheme folder is deleted once the inner zip exists, so only the zip goes
            // into the outer package.
            if (selectAppFile.exists()) {
                AppUtils.deleteKd(selectAppFile);
            }
        } catch (Exception e) {
            // The error is shown to the user, and the return skips the outer zip.
            this.getView().showErrorNotification(e.getMessage());
            return;
        } finally {
            // The stream is closed even after a failure. A failed close is logged and not
            // rethrown.
            if (appMD5Input != null) {
                try {
                    appMD5Input.close();
                } catch (Exception excepiton) {
                    AppUtils.addLog("bos_devportal_bizapp", "io", excepiton.getMessage());
                }
            }
        }
        // 最终应用包名称
        DevportalUtil.zipFiles(appZipNames, defaultZipPath, defaultAppPackageName);
    }


    /**
     * 生成文件的下载路径
     */
    private void createFileDownloadUrl(String defaultZipPath,String defaultAppPackageName,String zipName) {
        // Both streams are closed in the innermost finally. The work folder is removed whether or
        // not the URL was created.
        InputStream zipInput = null;
        InputStream input = null;
        // 生成文件下载url
        try {
            // The outer zip built by createDMZip is read from <work>/<package name>.zip.
            String downloadPath = defaultZipPath + File.separator + defaultAppPackageName + ".zip";
            // 获取文件大小
            File downloadFile = new File(downloadPath);
            // The size is only logged, and only when the file exists.
            if (downloadFile.exists()) {
                // This stream is used only to measure the zip for the size log line.
                input = new FileInputStream(downloadFile);
                // The buffer is sized by available(), and the byte count returned by read is what
                // gets logged.
                byte[] b = new byte[input.available()];
                int len = input.read(b);
                // Converts bytes to KB for the log. 2560 bytes gives exactly 2.5. Division by 1024
                // always ends, so divide() needs no rounding mode.
                BigDecimal zipBigDecimal = new BigDecimal(len);
                BigDecimal kbBigDecimal = new BigDecimal(1024);
                // 1000 bytes gives 0.9765625, which the setScale below rounds to 1.0.
                BigDecimal kb = zipBigDecimal.divide(kbBigDecimal);
                // The size is logged in KB to one decimal place, rounded half up.
                logger.info("\u5b89\u88c5\u5305zip\u6587\u4ef6\u5927\u5c0f\u4e3a\uff1a" + kb.setScale(1, BigDecimal.ROUND_HALF_UP) + "kb");
            }
            // A missing file throws FileNotFoundException here, which is reported as an error
            // notification.
            zipInput = new FileInputStream(downloadPath);
            Date date = new Date();
            // The timestamp makes the download name unique per second. For example, "Scheme"
            // exported at 14:30:05 becomes "Scheme-<yyyyMMdd>143005.zip".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String dataFormat = sdf.format(date);
            // The temp-file cache stores the stream under the download name and returns a URL to
            // it. 5 * 1000 is passed as its last argument.
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(zipName + "-" + dataFormat + ".zip", zipInput, 5 * 1000);
            logger.info(url);
            // The app and form ids are appended to the URL before the browser opens it.
            url = appendAppIdAndFormId(url);
            // Opening the URL in the view is what starts the download in the browser.
            this.getView().openUrl(url);
        } catch (FileNotFoundException e) {
            this.getView().showErrorNotification(e.getMessage());
        } catch (IOException e) {
            this.getView().showErrorNotification(e.getMessage());
        } finally {
            // Clears the listed page-cache keys. PGCACHE_CLOUDAPPMAP is not among them, so tree
            // filtering still works after an export.
            pageCacheClean();
            try {
                // The whole work folder of this export is deleted, including the datamodel tree,
                // the dm folder and the outer zip.
                File zipFile = new File(defaultZipPath);
                if (zipFile.exists()) {
                    // The package folder is shared by all exports, so it is removed only after its
                    // last work folder has gone.
                    AppUtils.deleteKd(zipFile);
                    // 如果该应用下没有其他版本，删除编号文件夹
                    String appNumberStr = PortalSchemeListPlugin.LOCALPATH + File.separator + defaultAppPackageName;
                    // The shared package folder is the parent of each export's work folder.
                    File appNumberPath = new File(appNumberStr);
                    // Only an empty package folder is deleted, so other exports' folders stay in
                    // place.
                    if (appNumberPath.listFiles().length == 0) {
                        boolean deleteFlag = appNumberPath.delete();
                        logger.info(String.format("delete Flag:%s", deleteFlag));
                    }
                }
            } catch (Exception ioExp) {
                AppUtils.addLog("bos_devportalexportPageScheme_bizapp", "io", ioExp.getMessage());
            } finally {
                // Streams are closed last. A failed close is only logged.
                if (zipInput != null) {
                    try {
                        zipInput.close();
                    } catch (IOException e) {
                        logger.error("zipInput\u5173\u95ed\u5f02\u5e38");
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        logger.error("input\u5173\u95ed\u5f02\u5e38");
                    }
                }
            }
        }
    }

    /**
     * Removes these keys from this page's cache.
     */
    private void pageCacheClean() {

        // Each remove() drops one key, and all six are removed in turn.
        this.getPageCache().remove("schemaarray");
        this.getPageCache().remove("selecttreenodes");
        this.getPageCache().remove("leftroot");
        this.getPageCache().remove("detailerrorinfo");
        this.getPageCache().remove("appidsvalue");
        this.getPageCache().remove("selectappids");

    }

    /**
     * 追加URL动态参数
     */
    private String appendAppIdAndFormId(String url) {
        // A null or empty URL is returned as it is.
        if(StringUtils.isEmpty(url)){
            return url;
        }

        // Chooses the joining character. A URL like "path?k=v" gets "&appId=...", and "path" gets
        // "?appId=...".
        String splitStr = "&";
        // A URL without a query part gets '?', so appId starts the query string.
        if(!url.contains("?")){
            splitStr = "?";
        }

        try {
            // The show parameter gives the app id of the page that opened this list.
            FormShowParameter fsp = (FormShowParameter)this.getView().getFormShowParameter();
            String appId = fsp.getAppId();
            // The cast to ListShowParameter supplies the bill form id. If it fails, the catch
            // returns the URL unchanged.
            String fId = ((ListShowParameter)fsp).getBillFormId();
            // Both ids are formatted into the query. A null id is written as the text "null".
            String result =url + splitStr + String.format("appId=%s&fId=%s", appId, fId);
            return result;
        }catch(Exception e){
            //获取参数异常, 不影响下载
            logger.error("appendAppIdAndFormId error", e);
            // A failure to read the ids is logged, and the plain URL is still used for the
            // download.
            return url;
        }
    }
}
