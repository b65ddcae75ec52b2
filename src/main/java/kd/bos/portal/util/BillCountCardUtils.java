/*
 * Computes the figure on a bill count card, either the number of rows of an entity or the sum of
 * one field, limited by the conditions of a saved filter scheme. getBillCountWithCache builds a
 * per-user cache key and returns the cached JSON unless a refresh is forced. Otherwise it checks
 * that the scheme still exists, queries with getSchemeFilters and caches the new count with a
 * timestamp.
 */
package kd.bos.portal.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.model.CardCountType;
import kd.bos.portal.model.CountErrorCode;
import kd.bos.portal.model.CountRst;
import kd.bos.portal.pluginnew.CardUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 单据统计卡片的取数：按过滤方案统计单据数量或汇总字段值，结果按用户缓存
 */
public class BillCountCardUtils {

    /**
     * Distributed region shared by all cards; entries are kept apart by the user id in the key.
     */
    private static final String CACHE_REGION = "portal_billcountcard";

    private final Log logger;

    public BillCountCardUtils(IFormView view, IPageCache pageCache, IDataModel model, Log logger) {
        this.logger = logger;
    }

    /**
     * 统计结果：非强制刷新时优先取缓存；过滤方案已删除时返回提示及错误码SCHEMEDELETE
     *
     * @param cardMap 卡片配置：entityid 单据，filterschema 过滤方案，datatype 汇总字段
     */
    public CountRst getBillCountWithCache(Map<String, String> cardMap, Boolean isRefresh, CardCountType countType) {
        String entityId = cardMap.get("entityid");
        String schemeId = cardMap.get("filterschema");
        // Only SUM cards carry a field; for any other count type it stays null, which later
        // selects a row count instead of a sum.
        String field = CardCountType.SUM == countType ? cardMap.get("datatype") : null;
        // Example: user 1001, entity bd_x, scheme 5, COUNT gives "1001|bd_x|5|COUNT|null", since
        // String.join writes a null element as "null".
        String key = String.join("|", RequestContext.get().getUserId(), entityId, schemeId, countType.name(), field);
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(CACHE_REGION);
        String cached = cache.get(key);
        // A null isRefresh counts as no refresh, so the cache is used.
        if (!Boolean.TRUE.equals(isRefresh) && cached != null) {
            JSONObject rst = JSON.parseObject(cached);
            return new CountRst(rst.getString("count"), rst.getString("timeStamp"), null);
        }

        String timeStamp = String.valueOf(TimeServiceHelper.now().getTime());
        // An empty scheme id skips this check and means no filter; a deleted scheme also drops the
        // cached count so it is not shown again.
        if (StringUtils.isNotEmpty(schemeId) && !CardUtils.isHaveSchemeRecord(schemeId)) {
            cache.remove(key);
            return new CountRst(ResManager.loadKDString("过滤方案已被删除，请重新配置卡片。", "BillCountCardUtils_0", "bos-portal-plugin"),
                    timeStamp, CountErrorCode.SCHEMEDELETE.name());
        }
        QFilter[] filters = getSchemeFilters(schemeId);
        String count;
        if (field == null) {
            // Only the id column is loaded; the number of rows returned is the count.
            count = String.valueOf(QueryServiceHelper.query(entityId, "id", filters).size());
        } else {
            BigDecimal sum = BigDecimal.ZERO;
            for (DynamicObject row : QueryServiceHelper.query(entityId, field, filters)) {
                sum = sum.add(row.getBigDecimal(field));
            }
            // toPlainString avoids exponent notation, so a sum of 1E+3 prints as 1000.
            count = sum.toPlainString();
        }
        logger.info("bill count of " + entityId + " by scheme " + schemeId + ": " + count);
        JSONObject rst = new JSONObject();
        rst.put("count", count);
        rst.put("timeStamp", timeStamp);
        // Stored as {count, timeStamp}, the shape the cache branch above reads back.
        cache.put(key, rst.toJSONString());
        return new CountRst(count, timeStamp, null);
    }

    /**
     * 过滤方案的条件，每行一个“字段 比较符 值”，同时满足
     */
    public static QFilter[] getSchemeFilters(String schemeId) {
        List<QFilter> filters = new ArrayList<>();
        if (StringUtils.isEmpty(schemeId)) {
            return new QFilter[0];
        }
        String content = DB.query(DBRoute.basedata, "select FFILTER from T_BAS_FILTERSCHEME where FSCHEMEID = ?",
                new Object[]{schemeId}, rs -> rs.next() ? rs.getString(1) : null);
        if (content != null) {
            // Conditions split on LF, CRLF or semicolons, then into at most three
            // whitespace-separated parts, so a value may hold spaces: "name like a b" gives
            // QFilter("name", "like", "a b"), and a one-word piece is dropped.
            for (String condition : content.split("\\r?\\n|;")) {
                String[] parts = condition.trim().split("\\s+", 3);
                if (parts.length >= 2) {
                    filters.add(new QFilter(parts[0], parts[1], parts.length > 2 ? parts[2] : null));
                }
            }
        }
        return filters.toArray(new QFilter[0]);
    }
}
