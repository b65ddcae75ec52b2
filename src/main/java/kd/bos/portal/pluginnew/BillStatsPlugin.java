/*
 * Shows a portal card with either a record count or a summed value for a bill entity, refreshes
 * that value asynchronously, and opens the matching bill list when the card is clicked.
 * refreshCard stores the card configuration in the page cache under "cardMap", shows the loading
 * image and queues a client callback through sendActionReFresh. When the client answers,
 * clientCallBack passes the callback's boolean suffix to reFreshCount, which fetches, formats and
 * colours the value and may queue another refresh through expireTimeUpdate. Clicks and refreshes
 * read the same "cardMap" entry, so they do nothing until refreshCard has run; closing the config
 * form merges its data and calls refreshCard again.
 */
package kd.bos.portal.pluginnew;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.model.CardCountType;
import kd.bos.portal.model.CountErrorCode;
import kd.bos.portal.model.CountRst;
import kd.bos.portal.model.UnitEnum;
import kd.bos.portal.util.BillCountCardUtils;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.servicehelper.operation.RecordSaveFormServiceHelper;
import kd.bos.util.StringUtils;

/**
 * <h3> 单据统计</h3>
 * <p>卡片展示单据数量或汇总值，点击打开对应单据列表.
 */
public class BillStatsPlugin extends GridCardPlugin {

    /**
     * Shared logger that is also handed to BillCountCardUtils, so that class logs through it as
     * well.
     */
    private static Log logger = LogFactory.getLog(BillStatsPlugin.class);
    public static final String LBL_TITLE = "title";
    public static final String LBL_NUM = "label_num";
    public static final String LBL_UNIT = "label_unit";
    public static final String LBL_FIELDNAME = "label_fieldname";
    public static final String FLEX_PANEL = "flexpanelap";
    /**
     * Key of the refresh icon; clicking it forces a refresh, unlike the cache-friendly refreshes
     * started by the container or the first load.
     */
    public static final String KEY_REFRESHCOUNT = "refreshcount";
    public static final String LBL_UPDATETIME = "label_updatetime";
    public static final String IMAGE_IMAGEAP = "imageap";
    /**
     * Loading animation used by both setFreshImage and setloadingImage whenever they make an image
     * visible.
     */
    public static final String IMAGE_URL = "/images/pc/other/xtfw_loading_32_32.gif";
    public static final String IMAGE_IMAGELOADING = "loadingimg";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        // Each optional control is checked for null before its listener is added, so a card layout
        // lacking one of these keys is skipped instead of failing.
        super.registerListener(e);

        // 构件中添加的数字进行绑定事件
        Label lab_num = this.getControl(LBL_NUM);
        if (lab_num != null) {
            lab_num.addClickListener(this);
        }

        Label lab_unit = this.getControl(LBL_UNIT);
        if (lab_unit != null) {
            lab_unit.addClickListener(this);
        }

        Label lab_fieldName = this.getControl(LBL_FIELDNAME);
        if (lab_fieldName != null) {
            lab_fieldName.addClickListener(this);
        }

        Vector freshControl = this.getControl(KEY_REFRESHCOUNT);
        if (freshControl != null) {
            freshControl.addClickListener(this);
        }
        // Registering the flex panel lets a click anywhere on the card body reach click(), where
        // it is treated like a click on the number.
        this.addClickListeners(FLEX_PANEL);
    }

    // 卡片编辑后由容器事件触发刷新
    public void customEvent(CustomEventArgs e) {
        // Sent by the grid container after the card is edited; shows the loading image and queues
        // a non-forced refresh, so a cached value may be reused.
        if ("refreshFromGridContainer".equals(e.getKey())) {
            setloadingImage(Boolean.TRUE);
            sendActionReFresh(Boolean.FALSE);
        }
    }

    /**
     * 前端回调处理,页面初始化完成后
     */
    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);
        // Callbacks with no event or no name are ignored, because the prefix test and the split
        // below need a name.
        if (null == e || StringUtils.isEmpty(e.getName())) {
            return;
        }

        //数据重新刷新后，取消等待样式
        if (e.getName().startsWith("reFresh")) {
            // Names are built by sendActionReFresh as "reFresh_true" or "reFresh_false"; names[1]
            // is that suffix, and any text other than "true" parses to false.
            String[] names = e.getName().split("_");
            Boolean isReFresh = Boolean.parseBoolean(names[1]);
            reFreshCount(isReFresh);
        }

    }

    @Override
    public void click(EventObject e) {
        super.click(e);

        // Starting from an empty key keeps the equals checks below from failing when the event
        // source is not a Control.
        String key = "";
        Object source = e.getSource();
        if (source instanceof Control) {
            key = ((Control) source).getKey();
        }
        //字段名称,点击打开单据列表,应用首页
        if (key.equals(LBL_FIELDNAME) || key.equals(LBL_NUM) || key.equals(FLEX_PANEL) || key.equals(LBL_UNIT)) {
            // In design mode a card click opens the configuration form instead of navigating to a
            // bill list.
            if (isDesignMode()) {
                this.showConfigForm();
            } else {
                // An empty "cardMap" means refreshCard has not cached a configuration yet, so
                // there is nothing to open.
                String cardStr = getPageCache().get("cardMap");
                if (StringUtils.isEmpty(cardStr)) {
                    return;
                }
                Map<String, String> cardMap = SerializationUtils.fromJsonString(cardStr, Map.class);
                String entityNumber = cardMap.get("entityid");
                String schemaId = cardMap.get("filterschema");
                // Resolved in the order described on getAppNum; an empty result is reported to the
                // user and stops navigation.
                String appNum = this.getAppNum(cardMap);
                if (StringUtils.isEmpty(appNum)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("当前卡片的应用ID为空，建议重新添加卡片", "BillStatsPlugin_0", "bos-portal-plugin", new Object[0]));
                    return;
                }
                this.openBillListPage(appNum, entityNumber, schemaId, cardMap);
            }
        }

        //图标点击,取最新数据
        if (key.equals(KEY_REFRESHCOUNT)) {
            // Passing TRUE shows the loading image immediately and asks reFreshCount to ignore
            // cached counts.
            sendActionReFresh(Boolean.TRUE);
        }
    }

    /**
     * Prefers the configured "appnum", then maps "appid" to a number through AppMetadataCache, and
     * only then uses the app id of the current form. If "appid" is set, its lookup result is
     * returned even when empty, without trying the form.
     */
    private String getAppNum(Map<String, String> cardMap) {
        String appNum = cardMap.get("appnum");
        if (StringUtils.isNotEmpty(appNum)) {
            return appNum;
        }

        String appId = cardMap.get("appid");
        if (StringUtils.isNotEmpty(appId)) {
            appNum = AppMetadataCache.getAppNumberById(appId);
            return appNum;
        }

        appNum = this.getView().getFormShowParameter().getAppId();

        return appNum;
    }

    /**
     * 刷新数量
     */
    private void reFreshCount(Boolean isRefresh) {

        //关闭进度条
        setloadingImage(Boolean.FALSE);

        // Without a cached configuration the method only hides the loading image and leaves the
        // number as it was.
        String cardStr = getPageCache().get("cardMap");
        if (!StringUtils.isEmpty(cardStr)) {
            Map<String, String> cardMap = SerializationUtils.fromJsonString(cardStr, Map.class);

            String numColor = cardMap.get("numcolor");
            String dataType = cardMap.get("datatype");
            String unit = cardMap.get("unit");
            String scale = cardMap.get("scale");

            BillCountCardUtils billCountCardUtils = new BillCountCardUtils(this.getView(), this.getPageCache(), this.getModel(), logger);
            CountRst countRst;
            // An empty datatype or "count" selects a record count; any other value selects a
            // summed field.
            if (StringUtils.isEmpty(dataType) || dataType.equals("count")) {
                countRst = billCountCardUtils.getBillCountWithCache(cardMap, isRefresh, CardCountType.COUNT);
            } else {
                countRst = billCountCardUtils.getBillCountWithCache(cardMap, isRefresh, CardCountType.SUM);
            }

            // The returned text may be non-numeric, for example a message from the count service,
            // and is then displayed as it is.
            String billCount = countRst.getCount();
            String updatetime = countRst.getTimeStamp();
            BigDecimal billCountBigDecimal = null;
            try {
                // A parse failure is logged and leaves billCountBigDecimal null, which the next
                // block treats as "show text, hide unit".
                billCountBigDecimal = new BigDecimal(billCount);
            } catch (Exception exception) {
                logger.info("单据统计返回错误，转换失败，结果：" + billCount);
            }
            // isEnd records that the display has already been decided, so the unit and scale
            // formatting below is skipped.
            boolean isEnd = false;
            boolean showUnit = false;
            // 数量统计非数字;
            if (null == billCountBigDecimal) {
                this.getView().setVisible(Boolean.FALSE, LBL_UNIT);
                isEnd = true;
            }

            // 计算结果;
            String errorCode = countRst.getErrorCode();
            // 数量统计为0,或者方案已删除;
            if ( ( null != billCountBigDecimal && 0 == BigDecimal.ZERO.compareTo(billCountBigDecimal) )
                    || CountErrorCode.SCHEMEDELETE.name().equals(errorCode) ){
                // 灰色展示, 方案删除展示统计返回内容,数量统计为0, 展示0;
                numColor = "#bbbbbb";
                // Zero and a deleted scheme are both shown in grey: a deleted scheme shows the
                // returned text, while zero in any form, such as "0.00", is shown as "0".
                if (CountErrorCode.SCHEMEDELETE.name().equals(errorCode)) {
                    billCount = countRst.getCount();
                } else {
                    billCount = "0";
                }
                this.getView().setVisible(Boolean.FALSE, LBL_UNIT);
                isEnd = true;
            }

            // 查询结果非0且为数字;
            if (!isEnd && null != billCountBigDecimal && 0 != billCountBigDecimal.compareTo(BigDecimal.ZERO) ) {
                // Only summed values use unit and scale; counts always hide the unit label.
                if (StringUtils.isNotEmpty(dataType) && !dataType.equals("count")) {
                    if (StringUtils.isNotEmpty(unit) && !"1".equals(unit)) {
                        //单位要体现出来
                        billCountBigDecimal = billCountBigDecimal.divide(new BigDecimal(unit));
                        // The unit text comes from UnitEnum, looked up by the same integer that
                        // was used as the divisor.
                        String unitName = UnitEnum.getName(Integer.valueOf(unit));
                        this.getView().setVisible(Boolean.TRUE, LBL_UNIT);
                        Label unitLabel = (Label) this.getControl(LBL_UNIT);
                        unitLabel.setText(unitName);
                        showUnit = true;
                    } else {//unit为空或者1
                        this.getView().setVisible(Boolean.FALSE, LBL_UNIT);
                    }
                    // 小数位数展示, 默认展示,自定义小数点.
                    if (StringUtils.isNotEmpty(scale)) {
                        // The configured scale is appended to the pattern as given; with "0.00"
                        // the pattern becomes ",##0.00", which formats 12345.6 as "12,345.60".
                        DecimalFormat df = new DecimalFormat(",##" + scale);
                        billCount = df.format(billCountBigDecimal);
                    }
                } else {
                    this.getView().setVisible(Boolean.FALSE, LBL_UNIT);
                }
            }

            // Reached on every path, so the label always receives the final text, whether it is a
            // number, "0" or the service's message.
            Label numLabel = this.getControl(LBL_NUM);
            numLabel.setText(billCount);

            //设置数字颜色及字号
            Map<String, Object> prop = new HashMap<>(1);
            // "fc" sets the font colour and "fs" the font size; the smaller size for a deleted
            // scheme leaves room for message text instead of a number.
            prop.put("fc", numColor);
            if (CountErrorCode.SCHEMEDELETE.name().equals(errorCode)) {
                prop.put("fs", "18px");
            } else {
                prop.put("fs", "60px");
            }
            this.getView().updateControlMetadata(LBL_NUM, prop);

            //关闭进度条
            setloadingImage(Boolean.FALSE);
            this.getView().setVisible(showUnit, LBL_UNIT);

            //判断是否需要重新刷新
            expireTimeUpdate(updatetime, cardMap);
        }

    }

    /**
     * 打开单据列表页
     *
     * @param appNum
     * @param entityNumber
     * @param schemaId
     */
    @SuppressWarnings("unchecked")
    public void openBillListPage(String appNum, String entityNumber, String schemaId, Map<String, String> cardMap) {
        // A failing app lookup shows a notification with the app number and aborts before any page
        // parameters are built.
        AppInfo appInfo = null;
        try {
            appInfo = AppMetadataCache.getAppInfo(appNum);
        } catch (Exception e) {
            logger.error(e);
            //异常提示.
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("应用 %s 获取不到运行期信息，可能应用未启用或不可见！",
                    "BillStatsPlugin_1", "bos-portal-plugin", new Object[0]), appNum));
            return;
        }
        // Collects the open parameters that OpenPageUtils.openAppForCardCount reads, including the
        // parent view, app and form numbers, and the list parameter object.
        Map<String, Object> map = new HashMap<>();
        String menuId = cardMap.get("menuid");

        JSONObject parameter = new JSONObject();
        if (StringUtils.isNotEmpty(menuId)) {
            // A configured menu contributes its name, open type and permission, and its params
            // JSON is copied into parameter first, so the filterSchemeId put later overrides a key
            // of the same name.
            AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(appNum, menuId);
            if (Objects.nonNull(menu)) {
                map.put("menuname", menu.getName());
                map.put("openType", menu.getOpenType());
                map.put("permItem", menu.getPermission());

                if (Objects.nonNull(menu.getParams())) {
                    JSONObject menuParamJson = JSONObject.parseObject(menu.getParams());
                    parameter.putAll(menuParamJson);
                }
            }
        }

        //父页面View
        map.put("view", this.getView());
        //应用
        map.put("appname", appInfo.getName().getLocaleValue());

        //formnumber是单据标识
        String formNum = appInfo.getHomeNum();
        // The app's home form number goes in alongside the bill entity number, which is the list
        // actually shown.
        map.put("appmainnumber", formNum);
        map.put("formnumber", entityNumber);
        map.put("parametertype", "ListShowParameter");

        //过滤器
        parameter.put("filterSchemeId", schemaId);
        // parameter is stored by reference, so the IsolationOrg flags added further down still
        // reach the opened list.
        map.put("parameter", parameter);

        // Without a configured menu id, the id is looked up from the app and entity; when none is
        // found the user is told to reconfigure the card and nothing opens.
        if (StringUtils.isEmpty(menuId)) {
            menuId = CardUtils.findMenuId(appNum, entityNumber);
            if (StringUtils.isEmpty(menuId)) {
                this.getView().showTipNotification(ResManager.loadKDString("当前卡片找不到菜单ID的信息，建议重新配置卡片",
                        "BillStatsPlugin_2", "bos-portal-plugin", new Object[0]));
                return;
            }

            // For apps open to all users, the list is told not to isolate by organisation.
            boolean isAllUserApp = appInfo.isAllUserApp();
            if (isAllUserApp) {
                parameter.put("IsolationOrg", "false");
            }
        } else {
            // With a configured menu, org isolation follows that menu's own setting.
            boolean isolationOrg = CardUtils.getIsolationOrg(appNum, menuId);
            if (!isolationOrg) {
                //菜单不隔离组织时，列表不按组织隔离
                parameter.put("IsolationOrg", "false");
            }
        }

        //用菜单id与应用id来打开页面
        OpenPageUtils.openAppForCardCount(appNum, menuId, map, this.getView());

    }

    /**
     * 弹窗关闭时调用.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // Only the configuration form opened by showConfigForm uses this action id; other closed
        // forms are left to the parent class.
        if (e.getActionId().equals("Card_Config")) {
            Map<String, String> retData = (Map<String, String>) e.getReturnData();
            Map<String, String> cardInfo = this.getAllConfigMap();
            // An empty result means the form was closed without data, and the card keeps its old
            // configuration.
            if (null == retData || retData.size() == 0) {
                return;
            }
            // Only results flagged "edit" are applied; the flag is then removed so it is not
            // stored in the card configuration.
            if (!"true".equals(retData.get("edit"))) {
                return;
            }
            retData.remove("edit");
            // The config form may return a blank app number or menu id, so the current card values
            // are kept for those two keys.
            if (StringUtils.isEmpty(retData.get("appnum"))) {
                String appnum = cardInfo.get("appnum");//卡片打开,继承
                retData.put("appnum", appnum);
            }
            if (StringUtils.isEmpty(retData.get("menuid"))) {
                String menuid = cardInfo.get("menuid");//卡片打开,继承
                retData.put("menuid", menuid);
            }
            cardInfo = retData;
            // The merged data replaces the whole stored configuration and is then redrawn through
            // refreshCard.
            this.updateAllConfigMap(cardInfo);
            this.refreshCard(cardInfo);
        }
    }

    /**
     * 刷新显示.
     *
     * @param cardMap
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void refreshCard(Map<String, String> cardMap) {

        // The parent class runs first, then the labels are reset and a new value is requested.
        super.refreshCard(cardMap);

        boolean isDesignMode = isDesignMode();

        String cardTitleMapEntryStr = cardMap.get("cardtitle");
        String numTitleMapEntryStr = cardMap.get("numtitle");
        String numColor = cardMap.get("numcolor");
        String dataType = cardMap.get("datatype");

        //显示进度条
        this.setloadingImage(true);

        // The placeholder "--" stays visible, in grey, until the client callback lets reFreshCount
        // fill in the real value.
        String billCount = "--";

        //灰色
        numColor = "#bbbbbb";
        Map<String, Object> prop = new HashMap<>(1);
        prop.put("fc", numColor);
        this.getView().updateControlMetadata(LBL_NUM, prop);

        // In design mode the panel is made non-clickable; click() then only opens the
        // configuration form.
        if (isDesignMode) {
            // 编辑模式下屏蔽卡片点击事件，点击弹出配置弹窗
            Map<String, Object> clickableProp = new HashMap<String, Object>(1);
            clickableProp.put("clickable", false);
            this.getView().updateControlMetadata(FLEX_PANEL, clickableProp);
        }

        Label titleLabel = this.getControl(LBL_TITLE);
        Label numLabel = this.getControl(LBL_NUM);
        Label nameLabel = this.getControl(LBL_FIELDNAME);
        // Titles may be stored as serialized locale strings; when parsing yields nothing, the raw
        // stored text is shown instead.
        LocaleString lsCardTitle = CardUtils.getLocaleStrFromMapEntryStr(cardTitleMapEntryStr);
        if (lsCardTitle == null) {
            titleLabel.setText(cardTitleMapEntryStr);
        } else {
            titleLabel.setText(lsCardTitle.getLocaleValue());
        }

        numLabel.setText(billCount);
        LocaleString lsNumTitle = CardUtils.getLocaleStrFromMapEntryStr(numTitleMapEntryStr);
        if (lsNumTitle == null) {
            nameLabel.setText(numTitleMapEntryStr);
        } else {
            nameLabel.setText(lsNumTitle.getLocaleValue());
        }

        //缓存卡片配置
        this.getPageCache().put("cardMap", SerializationUtils.toJsonString(cardMap));

        // The loading image is shown again before the refresh is queued, because reFreshCount
        // hides it when the callback arrives.
        this.setloadingImage(Boolean.TRUE);
        // The "isFreshClick" custom parameter on the form forces a refresh that bypasses cached
        // counts; otherwise cached values may be used.
        Object isFreshClick = this.getView().getFormShowParameter().getCustomParam("isFreshClick");
        if (isFreshClick != null && Boolean.parseBoolean(isFreshClick.toString())) {
            sendActionReFresh(Boolean.TRUE);
        } else {
            sendActionReFresh(Boolean.FALSE);
        }

        // Records the card's entity with RecordSaveFormServiceHelper; the same helper later
        // supplies that entity's update time to expireTimeUpdate.
        RecordSaveFormServiceHelper.recordForm(cardMap.get("entityid"));

    }

    /**
     * 缓存过期时重新刷新.
     *
     * @param updateTime
     * @param cardMap
     */
    private void expireTimeUpdate(String updateTime, Map<String, String> cardMap) {
        // Caching is off only when the tenant property holds a value that does not parse as true;
        // an empty property leaves the expiry check active.
        String useCache = RecordSaveFormServiceHelper.getProptyByTenant("portal.card.use.cache.enable");
        if (StringUtils.isNotEmpty(useCache) && !Boolean.parseBoolean(useCache)) {
            return;
        }

        //取实体缓存时间.
        String entityId = cardMap.get("entityid");
        // If the displayed value is older than the entity's cached update time, a forced refresh
        // follows; for example, stamp 1000 against update time 2000 triggers one. Both values must
        // be present.
        String updateTimeRedisCache = RecordSaveFormServiceHelper.getFormUpdateTimeCache(entityId);

        if (StringUtils.isNotEmpty(updateTime) && StringUtils.isNotEmpty(updateTimeRedisCache) && Long.parseLong(updateTime) < Long.parseLong(updateTimeRedisCache)) {
            sendActionReFresh(Boolean.TRUE);
        }
    }

    private void showConfigForm() {

        // Opens the configuration form modally with the current configuration as JSON and an
        // "edit" flag, which closedCallBack expects to find in the returned data.
        FormShowParameter fsp = new FormShowParameter();
        Map<String, String> allConfigMap = this.getAllConfigMap();
        String configJson = SerializationUtils.toJsonString(allConfigMap);
        fsp.setCustomParam("configJson", configJson);
        fsp.setCustomParam("edit", "true");//配置中，卡片存储.
        fsp.setCustomParam("source", "billstats");//来源字段
        // The config form is identified by this form id; its close callback carries the action id
        // "Card_Config".
        fsp.setFormId("bos_card_billstatsconfig");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setShowTitle(true);

        //以这个标识来识别当前开打的是哪个界面.
        fsp.setCloseCallBack(new CloseCallBack(this, "Card_Config"));
        this.getView().showForm(fsp);
    }

    /**
     * 显示刷新进度按钮
     *
     * @param isVisible
     */
    private void setFreshImage(Boolean isVisible) {
        // "vi" sets visibility on the client; the loading gif URL is assigned only when the image
        // is shown.
        Map<String, Object> prop = new HashMap<>(1);
        prop.put("vi", isVisible);
        this.getView().updateControlMetadata(IMAGE_IMAGEAP, prop);

        if (isVisible) {
            Image icon = this.getControl(IMAGE_IMAGEAP);
            icon.setUrl(IMAGE_URL);
        }

    }

    /**
     * 控制界面显示刷新进度按钮
     *
     * @param isVisible
     */
    private void setloadingImage(Boolean isVisible) {
        // The loading image and the number and unit labels are set to opposite visibility, so the
        // value is hidden while it loads and reappears when loading ends.
        Map<String, Object> prop = new HashMap<>(1);
        prop.put("vi", isVisible);
        this.getView().updateControlMetadata(IMAGE_IMAGELOADING, prop);

        if (isVisible) {
            Image icon = this.getControl(IMAGE_IMAGELOADING);
            icon.setUrl(IMAGE_URL);
        }

        //设置数量可见性
        Map<String, Object> propNum = new HashMap<>(1);
        propNum.put("vi", !isVisible);
        this.getView().updateControlMetadata(LBL_NUM, propNum);

        //设置单位可见性
        Map<String, Object> propUnit = new HashMap<>(1);
        propUnit.put("vi", !isVisible);
        this.getView().updateControlMetadata(LBL_UNIT, propUnit);
    }

    /**
     * 发送前端回调事件
     */
    private void sendActionReFresh(Boolean isFresh) {
        // A forced refresh shows the loading image here; non-forced callers such as refreshCard
        // and customEvent show it themselves.
        if (isFresh) {
            setloadingImage(isFresh);
        }

        // Queues a zero-delay asynchronous client action; the client calls back with the given
        // name, which clientCallBack splits to decide between cached and fresh counts.
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        Map<String, Object> param = new HashMap<>();
        param.put("name", "reFresh_" + isFresh.toString());
        param.put("duration", 0);
        param.put("async", true);
        proxy.addAction("addClientCallBack", param);

    }
}
