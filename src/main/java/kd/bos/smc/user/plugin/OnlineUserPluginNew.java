/*
 * Drives a four-tab online-user monitoring form: current sessions with their count, peak curve and
 * forced logout; per-user online time; login detail history; and peak counts over a period. Radio
 * groups and date-range fields trigger propertyChanged, which picks a preset or custom
 * DateRangeDTO and redraws the matching chart and entry grid. For each chart, OnlineUserUtil
 * builds the list of days, a ChartDataService supplies the counts per day, and both are merged in
 * day order before drawing. The page cache carries state between events: radio choices, custom
 * range ends, "Y" flags marking an active custom range, and chart label to timestamp pairs that
 * point clicks read back. Logging out sessions takes two steps: afterDoOperation asks for
 * confirmation and confirmCallBack performs it.
 */
package kd.bos.smc.user.plugin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.encrypt.Encrypters;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.service.SessionComService;
import kd.bos.login.service.impl.SessionComServiceImpl;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.session.SessionInfo;
import kd.bos.smc.user.DateRange;
import kd.bos.smc.user.OnlineUserConts;
import kd.bos.smc.user.service.ChartDataService;
import kd.bos.smc.user.service.DataZoom;
import kd.bos.smc.user.service.DateRangeDTO;
import kd.bos.smc.user.service.OnlineMaxChartDataService;
import kd.bos.smc.user.service.OnlineTimeChartDataService;
import kd.bos.smc.user.service.OnlineUserChartDataService;
import kd.bos.smc.user.service.OnlineUserService;
import kd.bos.smc.user.utils.DateUtil;
import kd.bos.util.StringUtils;

public class OnlineUserPluginNew extends AbstractFormPlugin
    implements TabSelectListener, ClickListener, ItemClickListener, IListPlugin {

    /**
     * Shared by all instances; used only to record date parse failures.
     */
    private static Log logger = LogFactory.getLog(OnlineUserPluginNew.class);

    /**
     * Operation key checked in afterDoOperation to start the session logout confirmation.
     */
    public static final String LOGOUTUSER = "logoutuser";

    /**
     * Resource project id passed to every ResManager.loadKDString call for the localized messages.
     */
    private static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";

    /**
     * Pattern matches the day-only strings that bindBetweenDate and dateValueChange store for the
     * detail tab, so changeTab can parse them back when it restores a custom range.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private OnlineUserService onlineUserService;

    @Override
    public void initialize() {
        // Created here rather than at field declaration; setUserDetailBill relies on this having
        // run before any detail rows are loaded.
        onlineUserService = new OnlineUserService();
    }

    @Override
    public void registerListener(EventObject e) {
        // The listeners registered here route tab switches, toolbar buttons and point clicks on
        // the two clickable charts back into this plugin.
        Tab tab = getView().getControl("tabap");
        tab.addTabSelectListener(this);

        Toolbar toolbar = getView().getControl("toolbarap");
        toolbar.addItemClickListener(this);

        Chart onlineTimeChart = getControl("chart_online_time");
        onlineTimeChart.addClickListener(this);

        Chart onlineDetailChart = getControl("chart_online_detail");
        onlineDetailChart.addClickListener(this);
    }

    @Override public void propertyChanged(PropertyChangedArgs e) {
        IPageCache pageCache = getView().getPageCache();
        String fieldKey = e.getProperty().getName();

        // Only the first change-set entry is read, so the handler acts on single-value changes.
        Object newValue = e.getChangeSet()[0].getNewValue();

        // radiogroupfield belongs to the detail tab and radiogroup_time to the time tab; the
        // boolean picks which pair of custom date fields to clear so the chosen preset period
        // replaces any custom range.
        if ("radiogroupfield".equals(fieldKey) || "radiogroup_time".equals(fieldKey)) {
            if (null != newValue) {
                String value = (String) newValue;
                boolean radiogroupTime = "radiogroupfield".equals(fieldKey);
                getModel().setValue(radiogroupTime ? "daterangefield1_startdate" : "daterangefield_startdate", null);
                getModel().setValue(radiogroupTime ? "daterangefield1_enddate" : "daterangefield_enddate", null);
                pageCache.put(fieldKey, value);
                radioChange(value,radiogroupTime);
            }
        } else if ("radiogroup_num".equals(fieldKey)) {
            // Unlike the other radios there is no null check here, so a cleared value still
            // reaches pageCache and showOnlineNum.
            String value = (String) newValue;
            pageCache.put(fieldKey, value);
            showOnlineNum(value);
        } else if ("radiogroup_max".equals(fieldKey)) {
            if (null != newValue) {
                String value = (String) newValue;
                // Choosing a preset peak period empties the custom peak range fields, which keeps
                // the preset and the custom range from being active together.
                getModel().setValue("daterangefield_startdate_m", null);
                getModel().setValue("daterangefield_enddate_m", null);
                pageCache.put(fieldKey, value);
                showMaxNumByRadio(value);
            }
        } else {
            // Every other field key, including unrelated ones, goes to dateValueChange, which
            // ignores keys it does not know.
            dateValueChange(pageCache, newValue, fieldKey);
        }

    }

    /**
     * The detail tab's fields (daterangefield1_*) are cached as day strings and handled by
     * bindBetweenDate. The time and peak tab fields are cached as the numeric value from
     * OnlineUserUtil.getTime and handled by dateChangeQuery. A cleared field caches null, which
     * stops the query until both ends are set again.
     */
    private void dateValueChange(IPageCache pageCache, Object newValue, String fieldKey) {
        if ("daterangefield1_startdate".equals(fieldKey)) {
            String startDateStr = getDateStr(newValue);
            pageCache.put("daterangefield1_startdate", startDateStr);
            bindBetweenDate();
        } else if ("daterangefield1_enddate".equals(fieldKey)) {
            String startDateStr = getDateStr(newValue);
            pageCache.put("daterangefield1_enddate", startDateStr);
            bindBetweenDate();
        }

        if ("daterangefield_startdate".equals(fieldKey) || "daterangefield_startdate_m".equals(fieldKey)) {
            Long time = getchangeTime(newValue);
            pageCache.put(fieldKey, time == null ? null : String.valueOf(time));
            dateChangeQuery(fieldKey);
        } else if ("daterangefield_enddate".equals(fieldKey) || "daterangefield_enddate_m".equals(fieldKey)) {
            Long time = getchangeTime(newValue);
            pageCache.put(fieldKey, time == null ? null : String.valueOf(time));
            dateChangeQuery(fieldKey);
        }
    }

    /**
     * Returns null for a cleared field, so the cache entry becomes null rather than a stale value.
     */
    private Long getchangeTime(Object newValue) {
        Long time = null;
        if (null != newValue) {
            Date date = (Date) newValue;
            time = OnlineUserUtil.getTime(date);
        }
        return time;
    }

    private String getDateStr(Object newValue) {
        String str = null;
        if (null != newValue) {
            str = DateUtil.getDateFormat(DateUtil.DEFAULT_DATE_FORMAT).format((Date) newValue);
        }
        return str;
    }

    /**
     * Maps radio values to period types: "2" week, "3" month, "4" year, anything else day.
     * showMaxChart skips the day type, so "1" leaves the peak chart as it is.
     */
    private void showMaxNumByRadio(String value) {
        if (null == value) {
            return;
        }
        String type = "dateTypeDay";
        switch (value) {
            case "2":
                type = "dateTypeWeek";
                break;
            case "3":
                type = "dateTypeMonth";
                break;
            case "4":
                type = "dateTypeYear";
                break;

        }
        showMaxChart(type);
    }

    /**
     * Runs only when both ends of the edited range are cached. A key ending in "_m" selects the
     * peak tab's fields, service and chart; any other key selects the time tab. The cached numeric
     * strings are parsed with TIME_DATE_FORMAT.
     */
    private void dateChangeQuery(String fieldKey) {
        IPageCache pageCache = getView().getPageCache();
        boolean f = pageCache.get("daterangefield_startdate") != null && pageCache.get("daterangefield_enddate") != null;
        boolean f1 =
            pageCache.get("daterangefield_startdate_m") != null && pageCache.get("daterangefield_enddate_m") != null;
        if (fieldKey.endsWith("_m") ? f1 : f) {
            try {
                String start = pageCache.get("daterangefield_startdate");
                String end = pageCache.get("daterangefield_enddate");
                ChartDataService chartDataService = new OnlineTimeChartDataService();
                String chart = "chart_online_time";
                if (fieldKey.endsWith("_m")) {
                    start = pageCache.get("daterangefield_startdate_m");
                    end = pageCache.get("daterangefield_enddate_m");
                    chartDataService = new OnlineMaxChartDataService();
                    chart = "chart_online_max";
                    // Clearing the preset radio in the model and then removing it from the cache
                    // marks the custom range as the active choice for this tab.
                    getModel().setValue("radiogroup_max", null);
                } else {
                    getModel().setValue("radiogroup_time", null);
                }
                Date startDate = DateUtil.getDateFormat(DateUtil.TIME_DATE_FORMAT).parse(start);
                Date endDate = DateUtil.getDateFormat(DateUtil.TIME_DATE_FORMAT).parse(end);
                String key = fieldKey.endsWith("_m") ? "daterangefield_startdate_m" : "daterangefield_startdate";
                // lessThenYear clears both fields and their cache entries when the span is too
                // long, so no chart is drawn in that case.
                if (lessThenYear(startDate, endDate, key,
                    fieldKey.endsWith("_m") ? "daterangefield_enddate_m" : "daterangefield_enddate")) {
                    pageCache.remove(fieldKey.endsWith("_m") ? "radiogroup_max" : "radiogroup_time");
                    // The "Y" flag lets changeTab redraw this custom range when the user returns
                    // to the peak tab.
                    pageCache.put(fieldKey.endsWith("_m") ? "KEY_STARTDATE_M" : "KEY_STARTDATE", "Y");
                    DateRangeDTO dateRangeDTO = new DateRangeDTO("dateTypeCustom");
                    dateRangeDTO.setDateRange(new DateRange(startDate, endDate));
                    setUserNumToChartInDeatil(dateRangeDTO, chartDataService, chart);
                }
            } catch (ParseException e) {
                throw new KDBizException(e.getMessage());
            }

        }
        // When the peak tab has neither a custom range nor a preset, it falls back to radio value
        // "2", the week view, so the tab never stays blank.
        if (pageCache.get("daterangefield_startdate_m") == null && pageCache.get("daterangefield_enddate_m") == null && pageCache
            .get("radiogroup_max") == null) {
            setRadioValue("tabpage_online_max", "2");
        }

    }

    /**
     * flag is true for the detail tab (radiogroupfield) and false for the time tab. Values "1" to
     * "4" map to day, week, month and year; any other value does nothing.
     */
    private void radioChange(String value,boolean flag) {
        if (value == null) {
            return;
        }
        switch (value) {
            case "1":
                userDailyData(flag);
                break;
            case "2":
                userWeekData(flag);
                break;
            case "3":
                userMonthData(flag);
                break;
            case "4":
                userYearData(flag);
                break;
            default:
                break;
        }
    }

    /**
     * Detail tab: draws the user-count chart and fills the detail grid; time tab: draws the
     * online-time chart, total label and per-user table.
     */
    private void userYearData(boolean flag) {
        if (flag){
            bindUserDeatilData(new DateRangeDTO("dateTypeYear"),true);
        }else {
            showOnlineTime("dateTypeYear");
        }
    }

    private void userMonthData(boolean flag) {
        if (flag){
            bindUserDeatilData(new DateRangeDTO("dateTypeMonth"),true);
        }else {
            showOnlineTime("dateTypeMonth");
        }

    }

    private void userWeekData(boolean flag) {
        if (flag){
            bindUserDeatilData(new DateRangeDTO("dateTypeWeek"),true);
        }else {
            showOnlineTime("dateTypeWeek");
        }
    }

    private void userDailyData(boolean flag) {
        if (flag){
            bindUserDeatilData(new DateRangeDTO("dateTypeDay"),true);
        }else {
            showOnlineTime("dateTypeDay");
        }
    }

    /**
     * Mirrors dateChangeQuery for the detail tab. It parses the cached day strings and, if the
     * span is within a year, sets the KEY_STARTDATE1 flag and loads chart and grid for the custom
     * range. If both ends are empty it reverts to month ("3"). Parse failures are only logged.
     */
    private void bindBetweenDate() {
        try {
            IPageCache pageCache = getView().getPageCache();
            if (pageCache.get("daterangefield1_startdate") != null && pageCache.get("daterangefield1_enddate") != null) {
                // The preset radio is cleared as soon as both ends exist, before the span check,
                // so a rejected range leaves neither a preset nor a range selected.
                getModel().setValue("radiogroupfield", null);
                Date startDate =
                    DateUtil.getDateFormat(DateUtil.DEFAULT_DATE_FORMAT).parse(pageCache.get("daterangefield1_startdate"));
                Date endDate =
                    DateUtil.getDateFormat(DateUtil.DEFAULT_DATE_FORMAT).parse(pageCache.get("daterangefield1_enddate"));
                if (lessThenYear(startDate, endDate, "daterangefield1_startdate", "daterangefield1_enddate")) {
                    pageCache.remove("radiogroupfield");
                    pageCache.put("KEY_STARTDATE1", "Y");
                    bindUserDeatilData(new DateRangeDTO("dateTypeCustom", new DateRange(startDate, endDate)),true);
                }
            }
            if (pageCache.get("daterangefield1_startdate") == null && pageCache.get("daterangefield1_enddate") == null) {
                setRadioValue("tabpage_online_detail", "3");
            }
        } catch (ParseException e) {
            logger.info("在线用户日期解析异常:" + e.getMessage());
        }

    }

    /**
     * Adds one calendar year to the start, keeping its time of day, and rejects ends strictly
     * after that instant. For example, a range starting on the 5th of March is accepted up to the
     * 5th of March of the next year and rejected from one millisecond later. On rejection it shows
     * an error and clears both model fields and their cache entries, then returns false.
     */
    private boolean lessThenYear(Date startDate, Date endDate, String keyStart, String keyEnd) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(year + 1, month, day);
        if (endDate.getTime() > calendar.getTimeInMillis()) {
            getView().showErrorNotification(
                ResManager.loadKDString("时间跨度不能超过一年，请重新选择。", "OnlineUserPluginNew_3", BOS_PORTAL_PLUGIN));
            getModel().setValue(keyStart, null);
            getModel().setValue(keyEnd, null);
            IPageCache pageCache = getPageCache();
            pageCache.remove(keyStart);
            pageCache.remove(keyEnd);
            return false;
        }
        return true;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();

        // Only PointLineChart sources are handled, and the event is then treated as a
        // ChartClickEvent.
        if (source instanceof PointLineChart) {
            PointLineChart chart = (PointLineChart) source;
            ChartClickEvent e = (ChartClickEvent) evt;
            String key = chart.getKey();

            if ("chart_online_time".equals(key)) {
                // The point name is the "MM-dd" label that setDateStrMap stored with its epoch
                // milliseconds. Formatting that instant with TIME_DATE_FORMAT gives a numeric day
                // value. It is passed as "end" only, so getOnlineData uses it as both bounds and
                // the table shows that single day.
                Long timeFromCache = getTimeFromCache(e.getName());
                if (timeFromCache != null) {
                    String format = DateUtil.getDateFormat(DateUtil.TIME_DATE_FORMAT).format(timeFromCache);
                    Map<String, Long> hashMap = new HashMap<>(1);
                    hashMap.put("end", Long.valueOf(format));
                    getOnlineData(hashMap);
                }
            }

            if ("chart_online_detail".equals(key)) {
                chartPonitClickEvent(evt);
            }

        }
    }

    /**
     * Widens the clicked day to the range from midnight to midnight minus one millisecond:
     * 1000*3600*24 is 86,400,000, which fits in an int, so the end is 86,399,999 ms after the
     * start. The detail grid is then reloaded for that day only; the chart stays on the wider
     * period.
     */
    private void chartPonitClickEvent(EventObject evt) {
        ChartClickEvent e = (ChartClickEvent) evt;
        String dateKey = e.getName();
        Long timeFromCache = getTimeFromCache(dateKey);
        if (timeFromCache != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(timeFromCache));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long zero = calendar.getTimeInMillis();
            long twelve = zero + (1000 * 3600 * 24) - 1;
            DateRange dateRange = new DateRange(new Date(zero), new Date(twelve));
            setUserDetailBill(dateRange, true);
        }
    }

    /**
     * Returns null when the label was never cached, for example a point on a chart whose labels
     * are not stored; callers then ignore the click. A non-numeric cached value would make
     * Long.valueOf throw.
     */
    private Long getTimeFromCache(String dateKey) {
        IPageCache pageCache = getPageCache();
        String timestamp = pageCache.get(dateKey);
        if (timestamp == null) {
            return null;
        }
        Long timestampLong = Long.valueOf(timestamp);
        return timestampLong;
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        Tab tab = getView().getControl("tabap");
        String tabKey = tab.getCurrentTab();
        // The refresh button resets the current tab's radio to its default ("any", "1", "3" or
        // "2") and redraws that tab directly, then always reports success.
        if ("baritemap_reflesh".equals(evt.getItemKey())) {
            switch (tabKey) {
                case "tabpage_online_num":
                    setRadioValue(tabKey, "any");
                    showOnlineNum("any");
                    break;
                case "tabpage_noline_time":
                    setRadioValue(tabKey, "1");
                    // Online time is recalculated before drawing so the time chart and table
                    // reflect current sessions.
                    OnlineUserUtil.calculateOnlineTime();
                    showOnlineTime("dateTypeDay");
                    break;
                case "tabpage_online_detail":
                    setRadioValue(tabKey, "3");
                    showOnlineDetail();
                    break;
                case "tabpage_online_max":
                    setRadioValue(tabKey, "2");
                    showOnlineMax("dateTypeWeek");
                    break;
                default:
                    break;
            }
            this.getView().showSuccessNotification(ResManager.loadKDString("刷新成功。", "OnlineUserPluginNew_4", BOS_PORTAL_PLUGIN));
        }
    }

    /**
     * Stops with a tip when no grid row is selected; otherwise it asks for confirmation with the
     * selected count. The callback id "logoutUser" is what confirmCallBack matches to run the
     * logout.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        if (LOGOUTUSER.equals(operateKey)) {
            EntryGrid entryGrid = getControl("entryentity");
            int selectRows = entryGrid.getSelectRows().length;
            if (selectRows <= 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "OnlineUserPluginNew_10", BOS_PORTAL_PLUGIN));
                return;
            }
            this.getView().showConfirm(String.format(
                    ResManager.loadKDString("注销选中的%s个会话，被注销会话的用户将被踢出下线，操作无法恢复，请谨慎操作。", "OnlineUserPluginNew_7", BOS_PORTAL_PLUGIN),
                    selectRows), MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener("logoutUser", this));
        }
    }

    /**
     * Maps a tab key to its radio field, with any unknown tab falling back to radiogroup_num. The
     * value is written to both the page cache and the model, so the cache always matches the field
     * that propertyChanged later reads.
     */
    private void setRadioValue(String currentTab, String value) {
        String radio;
        switch (currentTab) {
            case "tabpage_noline_time":
                radio = "radiogroup_time";
                break;
            case "tabpage_online_detail":
                radio = "radiogroupfield";
                break;
            case "tabpage_online_max":
                radio = "radiogroup_max";
                break;
            default:
                radio = "radiogroup_num";
                break;
        }
        getPageCache().put(radio, value);
        getModel().setValue(radio, value);
    }

    /**
     * The toolbar export buttons are updated after the tab content so they match the newly
     * selected tab.
     */
    @Override public void tabSelected(TabSelectEvent event) {
        String tabKey = event.getTabKey();
        changeTab(tabKey);
        exportButton();
    }

    /**
     * Restores each tab's last selection from the page cache, or its default when none is cached.
     * The detail and peak tabs first check for an active custom range: no preset cached and the
     * "Y" flag set. In that case they re-parse the cached ends and redraw that range. Any failure
     * there is logged and the tab is left as it was.
     */
    private void changeTab(String tabKey) {
        IPageCache pageCache = getPageCache();
        switch (tabKey) {
            case "tabpage_online_num": {
                String value = pageCache.get("radiogroup_num");
                setRadioValue(tabKey, StringUtils.isNotEmpty(value) ? value : "any");
            }
            break;
            case "tabpage_noline_time": {
                String value1 = pageCache.get("radiogroup_time");
                setRadioValue(tabKey, StringUtils.isNotEmpty(value1) ? value1 : "1");
                OnlineUserUtil.calculateOnlineTime();
            }
            break;
            case "tabpage_online_detail": {
                try {
                    String value2 = pageCache.get("radiogroupfield");
                    String s = pageCache.get("KEY_STARTDATE1");
                    if (StringUtils.isEmpty(value2) && "Y".equals(s)) {
                        String start = pageCache.get("daterangefield1_startdate");
                        String end = pageCache.get("daterangefield1_enddate");
                        // The detail range is cached as day strings, so DATE_FORMAT is used here,
                        // while the peak range below uses TIME_DATE_FORMAT because it was cached
                        // from OnlineUserUtil.getTime.
                        Date parse = DATE_FORMAT.parse(start);
                        Date parse1 = DATE_FORMAT.parse(end);
                        bindUserDeatilData(new DateRangeDTO("dateTypeCustom", new DateRange(parse, parse1)),true);
                    } else {
                        setRadioValue(tabKey, StringUtils.isNotEmpty(value2) ? value2 : "3");
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage());
                }

            }
            break;
            case "tabpage_online_max": {
                try {
                    String value3 = pageCache.get("radiogroup_max");
                    String s = pageCache.get("KEY_STARTDATE_M");
                    if (StringUtils.isEmpty(value3) && "Y".equals(s)) {
                        String start = pageCache.get("daterangefield_startdate_m");
                        String end = pageCache.get("daterangefield_enddate_m");
                        Date parse = DateUtil.getDateFormat(DateUtil.TIME_DATE_FORMAT).parse(start);
                        Date parse1 = DateUtil.getDateFormat(DateUtil.TIME_DATE_FORMAT).parse(end);
                        setUserNumToChartInDeatil(
                            new DateRangeDTO("dateTypeCustom", new DateRange(parse, parse1)),
                            new OnlineMaxChartDataService(), "chart_online_max");
                    } else {
                        setRadioValue(tabKey, StringUtils.isNotEmpty(value3) ? value3 : "2");
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage());
                }
            }
            break;
            default:
                break;
        }
    }

    private void showOnlineMax(String dateType) {
        showMaxChart(dateType);
    }

    private void showMaxChart(String dateType) {
        if (!"dateTypeDay".equals(dateType)) {
            ChartDataService chartDataService = new OnlineMaxChartDataService();
            setUserNumToChartInDeatil(new DateRangeDTO(dateType), chartDataService, "chart_online_max");
        }
    }

    /**
     * Draws today's peak curve on the current-session tab: getMaxNumFromDate returns values keyed
     * by minute-of-day strings, which changeMaxTimeType reduces to 24 hourly points labelled with
     * the actual peak minute.
     */
    private void showMaxOfDay(String dateType, String type) {
        Date now = new Date();
        Map<String, Number> maxNumFromDate =
            OnlineUserUtil.getMaxNumFromDate(new DateRangeDTO(dateType, new DateRange(now, now)), type);
        List<ItemValue> value = new ArrayList<>();
        changeMaxTimeType(maxNumFromDate, value);
        showUserLineMaxChart(value, "chart_online_num", OnlineUserConts.X_NUMBER);
    }

    /**
     * Splits each key into hour and minute, for example "605" becomes hour 10 and minute 5, giving
     * label "10:05". Minutes 1 to 9 are zero-padded and minute 0 becomes "00". If several keys
     * fall in the same hour, the one iterated last wins.
     */
    private void changeMaxTimeType(Map<String, Number> maxNumFromDate, List<ItemValue> value) {
        Map<Integer, String> date = new HashMap<>(24);
        Map<Integer, Number> data = new HashMap<>(24);
        for (Map.Entry<String, Number> entry : maxNumFromDate.entrySet()) {
            int h = Integer.parseInt(entry.getKey()) / 60;
            int m = Integer.parseInt(entry.getKey()) - h * 60;
            String mi = "00";
            if (m > 0 && m < 10) {
                mi = "0" + m;
            }
            if (m >= 10) {
                mi = m + "";
            }
            date.put(h, h + ":" + mi);
            data.put(h, entry.getValue());
        }
        // Fills all 24 hours in order. Hours with no data are labelled "h:00" and get 0 if they
        // are already past, otherwise null, so future hours show as a gap rather than a zero.
        int hour = 24;
        for (int i = 0; i < hour; i++) {
            Number v = null;
            String dateStr = "";
            if (StringUtils.isEmpty(date.get(i))) {
                dateStr = i + ":00";
                if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > i) {
                    v = 0;
                }
            } else {
                dateStr = date.get(i);
                v = data.get(i);
            }
            value.add(new ItemValue(dateStr, v));
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        getView().setVisible(false, "tabpage_noline_time");
        showOnlineNum("any");
        setRadioValue("tabpage_online_num", "any");
        exportButton();
    }

    /**
     * Shows only the current tab's export button and hides the other two. The logout button
     * appears only on the current-session tab. The peak tab hides all three export buttons and
     * returns early.
     */
    private void exportButton() {
        Tab tab = getView().getControl("tabap");
        String currentTab = tab.getCurrentTab();
        String button = null;
        String disableButton = null;
        String disableButton1 = null;
        switch (currentTab) {
            case "tabpage_online_num":
                button = "baritemap_exp_num";
                disableButton = "baritemap_exp_time";
                disableButton1 = "baritemap_exp_detail";
                getView().setVisible(true, "baritemap_logoutuser");
                break;
            case "tabpage_noline_time":
                button = "baritemap_exp_time";
                disableButton = "baritemap_exp_num";
                disableButton1 = "baritemap_exp_detail";
                getView().setVisible(false, "baritemap_logoutuser");
                break;
            case "tabpage_online_detail":
                disableButton = "baritemap_exp_num";
                disableButton1 = "baritemap_exp_time";
                button = "baritemap_exp_detail";
                getView().setVisible(false, "baritemap_logoutuser");
                break;
            case "tabpage_online_max":
                getView().setVisible(false, "baritemap_exp_num", "baritemap_exp_time", "baritemap_exp_detail");
                getView().setVisible(false, "baritemap_logoutuser");
                return;
            default:
                break;
        }
        if (null != button) {
            getView().setVisible(true, button);
        }
        getView().setVisible(false, disableButton, disableButton1);
    }

    /**
     * The detail tab's default view is the current month, with the grid filled as well.
     */
    private void showOnlineDetail() {
        DateRangeDTO dateRangeDTO = new DateRangeDTO("dateTypeMonth");
        bindUserDeatilData(dateRangeDTO, true);
    }

    /**
     * showBill controls whether the detail grid is reloaded for the DTO's range.
     * setUserNumToChartInDeatil runs first because it fills a missing range on the DTO, and
     * setUserDetailBill needs that range.
     */
    private void bindUserDeatilData(DateRangeDTO dateRangeDTO,boolean showBill) {
        ChartDataService chartDataService = new OnlineUserChartDataService();
        setUserNumToChartInDeatil(dateRangeDTO, chartDataService, "chart_online_detail");
        if (showBill){
            setUserDetailBill(dateRangeDTO.getDateRange(),true);
        }
    }

    /**
     * Builds the chart in four steps: the ordered list of days for the period, a zero-filled map
     * keyed by day, the service's counts merged into that map, and "MM-dd" axis labels. If the day
     * list cannot be built, the parse error is logged and an empty list is used.
     */
    private void setUserNumToChartInDeatil(DateRangeDTO dateRangeDTO, ChartDataService chartDataService,
        String chartName) {
        List<Date> dateList = new ArrayList<>();
        try {
            dateList = OnlineUserUtil.getDateListByType(dateRangeDTO.getDateType(), dateRangeDTO.getCrueentDay(),
                dateRangeDTO.getDateRange());
        } catch (ParseException e) {
            logger.info("在线用户日期解析异常:" + e.getMessage());
        }
        Map<String, Integer> dateRangMap = setDateRange(dateRangeDTO, dateList);
        Map<String, Number> userNumMap = chartDataService.getYdata(dateRangeDTO);
        List<Integer> dateNumList = bindDateNum(dateRangMap, userNumMap);
        List<String> dateStrList = OnlineUserUtil.getDateListForFormat(dateList, "MM-dd");

        // The peak chart gets named ItemValue points so its tooltip can show the label. The other
        // charts get plain numbers and cache each label's timestamp for point clicks.
        if ("chart_online_max".equals(chartName)) {
            List<ItemValue> values = setValueToItem(dateNumList, dateStrList);
            showUserLineMaxChart(values,chartName, dateStrList);
        } else {
            setDateStrMap(dateStrList, dateList);
            showUserLineChart(dateNumList, chartName, dateStrList);
        }
    }

    /**
     * Pairs values with labels by position. dateNumList stops at today, so later labels stay on
     * the axis without a point.
     */
    private List<ItemValue> setValueToItem(List<Integer> dateNumList, List<String> dateStrList) {
        List<ItemValue> itemValues = new ArrayList<>(32);
        for (int i = 0; i < dateNumList.size(); i++) {
            itemValues.add(new ItemValue(dateStrList.get(i), dateNumList.get(i)));
        }
        return itemValues;

    }

    /**
     * Draws the peak chart: a single line series with a data-zoom slider, a category x-axis from
     * propValue and the custom tooltip. clearData runs first so repeated redraws do not stack
     * series.
     */
    private void showUserLineMaxChart(List<ItemValue> dateNumList,String echartsName, Object propValue) {
        PointLineChart control = getView().getControl(echartsName);
        control.clearData();
        List<DataZoom> dataZooms = new ArrayList<>();
        dataZooms.add(new DataZoom());
        control.addProperty("dataZoom", dataZooms);
        LineSeries series = control.createSeries("");
        ItemValue[] itemValues = dateNumList.toArray(new ItemValue[dateNumList.size()]);
        series.setData(itemValues);
        series.setPropValue("type", "line");
        series.setPropValue("showBackground", true);
        Axis xAxis = control.createXAxis("", AxisType.category);
        xAxis.setPropValue("data", propValue);
        control.createYAxis("", AxisType.value);
        setToolTipFormat(control);
        control.refresh();
    }

    /**
     * The formatter is JavaScript source built from localized labels. It prints the point name and
     * value, with an empty string when the value is null. addFuncPath marks tooltip.formatter as a
     * function path for the chart.
     */
    private void setToolTipFormat(PointLineChart barchart) {
        barchart.setShowTooltip(true);
        List<Object> toolTipFuncPath = new ArrayList<>();
        String maxNum= ResManager.loadKDString("峰值", "OnlineUserPluginNew_5", BOS_PORTAL_PLUGIN);
        String time= ResManager.loadKDString("时间", "OnlineUserPluginNew_6", BOS_PORTAL_PLUGIN);
        String formatter = "function(params){return `\n" +
            "\t\t\t"+time+"："+"${params[0].data.name} </br> \n" +
            "\t\t\t"+maxNum+"：${params[0].data.value!=null?params[0].data.value:''}\n" +
            "\t\t\t`;}";
        barchart.addTooltip("formatter", formatter);
        toolTipFuncPath.add("tooltip");
        toolTipFuncPath.add("formatter");
        barchart.addFuncPath(toolTipFuncPath);
    }

    /**
     * Same layout as the peak chart, but the series is a plain list of integers and the default
     * tooltip is used.
     */
    private void showUserLineChart(List<Integer> dateNumList, String echartsName, Object propValue) {
        PointLineChart control = getView().getControl(echartsName);
        control.clearData();
        List<DataZoom> dataZooms = new ArrayList<>();
        dataZooms.add(new DataZoom());
        control.addProperty("dataZoom", dataZooms);
        LineSeries series = control.createSeries("");
        series.setPropValue("data", dateNumList);
        series.setPropValue("type", "line");
        series.setPropValue("showBackground", true);
        Axis xAxis = control.createXAxis("", AxisType.category);
        xAxis.setPropValue("data", propValue);
        control.createYAxis("", AxisType.value);
        control.setShowTooltip(true);
        control.refresh();

    }

    /**
     * Stores label to epoch-millisecond pairs in the page cache; click and chartPonitClickEvent
     * read them back through getTimeFromCache.
     */
    private void setDateStrMap(List<String> dateStrList, List<Date> dateList) {
        IPageCache pageCache = getView().getPageCache();
        int size = dateList.size();
        if (size != dateList.size()) {
            return;
        }
        for (int i = 0; i < size; i++) {
            pageCache.put(dateStrList.get(i), String.valueOf(dateList.get(i).getTime()));
        }
    }

    /**
     * First writes the service's counts into the ordered day map: existing days keep their
     * position, and keys outside the range are appended at the end. It then collects values in
     * order up to and including today's key. For a Monday-to-Sunday week viewed on Wednesday the
     * list holds three values; if today is not in the map, all values are kept.
     */
    private List<Integer> bindDateNum(Map<String, Integer> dateRangMap, Map<String, Number> userNumMap) {
        List<Integer> list = new ArrayList<>();
        Iterator<Map.Entry<String, Number>> userNumMapIterator =
            userNumMap.entrySet().iterator();
        String now = DateUtil.getDateFormat(DateUtil.DEFAULT_DATE_FORMAT).format(new Date());
        while (userNumMapIterator.hasNext()) {
            Map.Entry<String, Number> entry = userNumMapIterator.next();
            dateRangMap.put(entry.getKey(), (Integer) entry.getValue());
        }
        Iterator<Map.Entry<String, Integer>> dateRangMapIterator =
            dateRangMap.entrySet().iterator();
        boolean isLessThanNow = true;
        while (dateRangMapIterator.hasNext()) {
            Map.Entry<String, Integer> entry = dateRangMapIterator.next();
            if (isLessThanNow) {
                list.add(entry.getValue());
            }
            if (now.equals(entry.getKey())) {
                isLessThanNow = false;
            }
        }
        return list;
    }

    /**
     * Returns a LinkedHashMap with every day set to 0 so days without logins still plot as zero,
     * in day order. When the DTO has no range yet, it sets one from the first and last dates,
     * which needs a non-empty dateList.
     */
    private Map<String, Integer> setDateRange(DateRangeDTO dateRangeDTO, List<Date> dateList) {
        Map<String, Integer> map = new LinkedHashMap<>(dateList.size());
        if (dateRangeDTO.getDateRange() == null) {
            dateRangeDTO.setDateRange(new DateRange(dateList.get(0), dateList.get(dateList.size() - 1)));
        }
        for (Date date : dateList) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = format.format(date);
            map.put(dateStr, 0);
        }
        return map;
    }

    /**
     * The chart, the total label and the per-user table are refreshed together for the same period
     * type.
     */
    private void showOnlineTime(String type) {
        ChartDataService chartDataService = new OnlineTimeChartDataService();
        setUserNumToChartInDeatil(new DateRangeDTO(type), chartDataService, "chart_online_time");
        getOnlineTime();
        showOnlineTimeData(type);

    }

    private void showOnlineTimeData(String type) {
        Map<String, Long> days = getOnlineDays(type);
        getOnlineData(days);
    }

    /**
     * The bounds are numeric day values compared against datetime; a missing start falls back to
     * end so a single day can be requested. Records are grouped by user id and each group becomes
     * one row of entryentity1. One blank row is created when there are no records.
     */
    private void getOnlineData(Map<String, Long> days) {

        Long start = days.get("start") == null ? days.get("end") : days.get("start");
        Long end = days.get("end");
        IDataModel model = getModel();
        Map<Object, DynamicObject> objectMap =
            BusinessDataServiceHelper.loadFromCache("bos_smc_onlinetime",
                "userid,logintimes,onlinetime,datetime",
                new QFilter[] {new QFilter("datetime", ">=", start), new QFilter("datetime", "<=", end)});
        Map<String, List<DynamicObject>> userList = objectMap.keySet().stream()
            .map(v -> objectMap.get(v)).collect(Collectors.groupingBy(v -> v.getString("userid.id")));
        model.deleteEntryData("entryentity1");
        int size = userList.size();
        model.batchCreateNewEntryRow("entryentity1", size > 0 ? size : 1);
        int i = 0;
        for (Map.Entry<String, List<DynamicObject>> listEntry : userList.entrySet()) {
            List<DynamicObject> objects = listEntry.getValue();
            // Per user: login times are summed; online time is summed and rounded to two places;
            // online_day is the record count; the average is the total divided by the count. For
            // example, 1.5, 2.25 and 0.5 give a total of 4.25 and an average of 4.25/3 = 1.42.
            Integer logintimes =
                objects.stream().map(v -> v.getInt("logintimes")).reduce(0, (x, y) -> x + y);
            BigDecimal onlinetime = objects.stream().map(v -> v.getBigDecimal("onlinetime"))
                .reduce(BigDecimal.ZERO, (x, y) -> x.add(y)).setScale(2, BigDecimal.ROUND_HALF_UP);
            model.setValue("userid_time", listEntry.getKey(), i);
            model.setValue("username_time", objects.get(0).get("userid.name"), i);
            model.setValue("online_day", objects.size(), i);
            model.setValue("onlinetime_count", onlinetime, i);
            model.setValue("onlinetime_avg",
                onlinetime.divide(new BigDecimal(objects.size()), 2, BigDecimal.ROUND_HALF_UP), i);
            model.setValue("logintimes", logintimes, i);
            i++;
        }
    }

    /**
     * End defaults to OnlineUserUtil.getTime(6). For a week, DAY_OF_WEEK minus one with Sunday
     * mapped to 7 counts back to Monday: Wednesday gives 4-1 = 3, so the calendar moves back 2
     * days. For a month, the numeric end minus (day-of-month minus one) is used. For a year, the
     * start is the current year with "0101" appended and the end is today. Day and other types
     * leave start unset.
     */
    private Map<String, Long> getOnlineDays(String type) {
        Map<String, Long> days = new HashMap<>(2);
        Calendar instance = Calendar.getInstance();
        Long time = OnlineUserUtil.getTime(6);
        days.put("end", time);
        switch (type) {
            case "dateTypeWeek":
                int count = instance.get(Calendar.DAY_OF_WEEK) - 1 == 0 ? 7 : instance.get(Calendar.DAY_OF_WEEK) - 1;
                instance.add(Calendar.DAY_OF_MONTH, 1 - count);
                Long start = OnlineUserUtil.getTime(instance.getTime());
                days.put("start", start);
                break;
            case "dateTypeMonth":
                int count1 = instance.get(Calendar.DAY_OF_MONTH);
                Long start1 = time + 1 - count1;
                days.put("start", start1);
                break;
            case "dateTypeYear":
                int year = instance.get(Calendar.YEAR);
                Long startYear = Long.valueOf(year + "0101");
                days.put("start", startYear);
                days.put("end", Long.valueOf(DateUtil.getDateFormat(DateUtil.TIME_DATE_FORMAT).format(new Date())));
                break;
            default:
                break;
        }
        return days;

    }

    private void getOnlineTime() {
        String count = OnlineUserUtil.getOnlineTime();
        Label label = getControl("online_time");
        label.setText(count);
    }

    /**
     * Refreshes everything on the current-session tab for the chosen client type: today's peak
     * curve, the count label and the session grid.
     */
    private void showOnlineNum(String type) {
        showMaxOfDay("dateTypeDay", type);
        getOnlineCount(type);
        getEntryData(type);

    }

    /**
     * Loads at most 10000 open sessions, those without a logout time, newest first. They are
     * filtered by client and written between beginInit and endInit, and the grid is refreshed once
     * at the end. Online hours are (now - login) / 3,600,000, rounded to two places; for example,
     * 5,400,000 ms gives 1.50.
     */
    private void getEntryData(String type) {
        DynamicObject[] load =
            BusinessDataServiceHelper.load("bos_smc_onlinesession_his", "userid,username,loginip,client,logintime,sessionid",
                new QFilter[] {new QFilter("logouttime", "is null", null)}, "logintime desc", 10000);
        List<DynamicObject> collect = filterData(load, type);
        IDataModel model = getModel();
        model.beginInit();
        model.deleteEntryData("entryentity");
        if (collect.size() > 0) {
            int[] index = model.batchCreateNewEntryRow("entryentity", collect.size() > 0 ? collect.size() : 1);
            Date currentTime = new Date();
            for (int i = 0; i < collect.size(); i++) {
                DynamicObject dynamicObject = collect.get(i);
                model.setValue("userid", dynamicObject.get("userid"), index[i]);
                model.setValue("username", dynamicObject.get("username"), index[i]);
                model.setValue("ip", dynamicObject.get("loginip"), index[i]);
                String client = getClientName(dynamicObject.getString("client"));
                model.setValue("client", client, index[i]);
                Date logintime = dynamicObject.getDate("logintime");
                if (logintime != null) {
                    String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(logintime);
                    model.setValue("logintime", format, index[i]);
                    BigDecimal time =  new BigDecimal(currentTime.getTime() - logintime.getTime());
                    BigDecimal onlinetime = time.divide(new BigDecimal(3600000),2,BigDecimal.ROUND_HALF_UP);
                    model.setValue("onlinetime", String.valueOf(onlinetime), index[i]);
                }
                model.setValue("sessionid", dynamicObject.getString("sessionid"), index[i]);
            }
        }
        model.endInit();
        getView().updateView("entryentity");
    }

    /**
     * "any" keeps web and mobile sessions, "web" or "mobile" keeps that client only, and any other
     * type keeps nothing. The result is re-sorted by login time, newest first.
     */
    private List<DynamicObject> filterData(DynamicObject[] load, String type) {
        List<DynamicObject> collect = Arrays.stream(load).filter(v -> {
            if ("any".equals(type)) {
                return "web".equals(v.getString("client")) || "mobile"
                    .equals(v.getString("client"));
            } else if ("web".equals(type)) {
                return "web".equals(v.getString("client"));
            } else if ("mobile".equals(type)) {
                return "mobile".equals(v.getString("client"));
            }
            return false;

        }).sorted(Comparator.comparing(v -> v.getDate("logintime"), Comparator.reverseOrder())).collect(Collectors.toList());
        return collect;

    }

    /**
     * Returns null for clients other than web and mobile, which leaves the grid cell empty.
     */
    private String getClientName(String client) {
        String clientName = null;
        if ("web".equals(client)) {
            clientName = ResManager.loadKDString("网页端", "OnlineUserPluginNew_1", BOS_PORTAL_PLUGIN);
        }
        if ("mobile".equals(client)) {
            clientName = ResManager.loadKDString("移动端", "OnlineUserPluginNew_2", BOS_PORTAL_PLUGIN);
        }
        return clientName;
    }

    /**
     * Looks up the count for the selected client type; a missing or empty entry shows "0".
     */
    private void getOnlineCount(String type) {
        Map<String, Integer> countFromDB = OnlineUserUtil.getMaxCountFromDB();
        Object count = countFromDB.get(type);
        Label label = getControl("online_num");
        label.setText(String.valueOf(ObjectUtils.isEmpty(count) ? "0" : count));
    }

    private void setUserDetailBill(DateRange dateRange,boolean delete) {
        List<DynamicObject> dynamicObjects = onlineUserService.getUserDeatilByDaily(dateRange);
        setUserDetailHistoryData(dynamicObjects,delete);
    }

    /**
     * Rebuilds entryentity11 from scratch. Rows are written at indexes 0..n-1, which relies on
     * deleteEntryData having emptied the entry. Sessions still open are measured up to now and
     * show no logout time. When delete is true and rows exist, the grid returns to page 1 so the
     * new data starts at the top.
     */
    private void setUserDetailHistoryData(List<DynamicObject> detailHistoryData,boolean delete) {
        IDataModel model = getModel();
        model.beginInit();
        model.deleteEntryData("entryentity11");
        if (detailHistoryData.size() > 0) {
            model.batchCreateNewEntryRow("entryentity11", detailHistoryData.size() > 0 ? detailHistoryData.size() : 1);
            for (int i = 0; i < detailHistoryData.size(); i++) {
                DynamicObject dynamicObject = detailHistoryData.get(i);
                model.setValue("userid_detail", dynamicObject.get("userid"), i);
                model.setValue("username_detail", dynamicObject.get("username"), i);
                model.setValue("ip_detail", dynamicObject.get("loginip"), i);
                String client = getClientName(dynamicObject.getString("client"));
                model.setValue("client_detail", client, i);
                Date logintime = dynamicObject.getDate("logintime");
                Date logouttime = dynamicObject.getDate("logouttime");

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null == logouttime ? new Date() : logouttime;
                String format = simpleDateFormat.format(logintime);
                model.setValue("logintime_detail",format, i);
                model.setValue("logouttime_detail", logouttime == null ? null : simpleDateFormat.format(logouttime),
                    i);
                BigDecimal time =  new BigDecimal(date.getTime() - logintime.getTime());
                BigDecimal onlinetime = time.divide(new BigDecimal(3600000),2,BigDecimal.ROUND_HALF_UP);
                model.setValue("onlinetime_detail", String.valueOf(onlinetime), i);

            }
        }
        if (delete && detailHistoryData.size()>0){
            EntryGrid control = (EntryGrid) getView().getControl("entryentity11");
            control.setPageIndex(1);
        }
        model.endInit();
        getView().updateView("entryentity11");


    }

    /**
     * Only a Yes on the "logoutUser" box acts. It ends the sessions, resets the current-session
     * tab to "any" and reloads its grid so the logged-out sessions disappear.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("logoutUser".equals(callBackId)) {
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                logoutUser();
                setRadioValue("tabpage_online_num", "any");
                showOnlineNum("any");
                this.getView().showSuccessNotification(ResManager.loadKDString("注销成功。", "OnlineUserPluginNew_9", BOS_PORTAL_PLUGIN));
            } else {
                return;
            }

        }
    }

    /**
     * Maps selected grid indexes to entry rows and decodes each stored session id with
     * Encrypters.decode. Rows without a session id are skipped. All sessions are then removed in
     * one call, with a localized message that includes the current time.
     */
    private void logoutUser() {
        EntryGrid entryGrid = getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        DynamicObjectCollection entity = getModel().getEntryEntity("entryentity");
        if (selectRows != null) {
            if (selectRows.length > 0) {
                List<SessionInfo> sessionInfoList = new ArrayList<>(8);
                for (int selectRow : selectRows) {
                    DynamicObject dynamicObject = (DynamicObject) entity.get(selectRow);
                    String sessionId = dynamicObject.getString("sessionid");
                    if (StringUtils.isNotEmpty(sessionId)) {
                        SessionInfo sessionInfo = new SessionInfo();
                        sessionInfo.setGloableSessionId(Encrypters.decode(sessionId));
                        sessionInfo.setUserId(dynamicObject.getString("userId"));
                        sessionInfoList.add(sessionInfo);
                    }
                }
                SessionComService sessionComService = new SessionComServiceImpl();
                sessionComService.removeSessionBySessionId(sessionInfoList,
                    String.format(
                            ResManager.loadKDString("您的账号已于%s被管理员注销会话，被迫下线。如需帮助，请联系您的系统管理员。", "OnlineUserPluginNew_8", BOS_PORTAL_PLUGIN)
                        ,DateUtils.getDateTime()));

            }
        }

    }

}
