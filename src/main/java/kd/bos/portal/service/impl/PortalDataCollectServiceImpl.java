/*
 * Collects row counts for a fixed list of portal-related tables. The map of table name and
 * business scene is built once when the class loads and shared by all calls; collectBatchData
 * turns each entry into one record with department svc and that table's count, while the
 * single-record collectData returns null. Record order follows HashMap iteration, so it is not the
 * order in which entries were added.
 */
package kd.bos.portal.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.portal.datalog.service.IDataCollectService;
import kd.bos.portal.service.dto.DataCollectDTO;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 管理门户数据收集
 */
public class PortalDataCollectServiceImpl implements IDataCollectService {

    /**
     * Keys are only labels; the table name and business scene come from each DTO's values.
     */
    private static Map<String, DataCollectDTO> tableMap = getDataCollectDTO();

    @Override
    public Map<String, Object> collectData() {
        // Returns null because this collector reports only in batch form.
        return null;
    }

    @Override
    public List<Map<String, Object>> collectBatchData() {
        List<Map<String, Object>> list = new ArrayList<>(8);
        // 门户表名+业务场景
        tableMap.forEach((key, value) -> list.add(getData(value.getTableName(), value.getBusinessScene())));
        return list;
    }

    private static Map<String, Object> getData(String tableName, String businessScene) {
        Map<String, Object> data = new HashMap<>(8);
        // 表名
        data.put("table_name", tableName);
        // 部门
        data.put("department", "svc");
        // 业务场景
        data.put("business_scene", businessScene);
        // 统计数量
        data.put("statisticNumExt1", getCountData(tableName));
        return data;
    }

    private static long getCountData(String tableName) {
        String algoKey = PortalDataCollectServiceImpl.class.getName() + ".query";
        long num = 0L;
        String sql = "select count(1) from %s ";
        // The table name is pasted into the SQL text, e.g. t_msg_notice gives select count(1) from
        // t_msg_notice.
        sql = String.format(sql, tableName);
        try (DataSet ds = DB.queryDataSet(algoKey, DBRoute.basedata, sql, null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                // An empty first value leaves the count at 0; otherwise it is parsed from its
                // string form, e.g. a numeric 42 becomes 42L.
                if (ObjectUtils.isNotEmpty(row.get(0))) {
                    num = Long.parseLong(String.valueOf(row.get(0)));
                }
                // Only the first row is read, since count(1) yields a single row.
                break;
            }
        }
        return num;
    }

    /**
     * 各表名，业务场景(说明)
     */
    private static Map<String, DataCollectDTO> getDataCollectDTO() {
        // Adding a table means one entry here with its table name and scene; each key matches its
        // scene string.
        Map<String, DataCollectDTO> map = new HashMap<>(8);
        // 企业微信轻应用
        map.put("qywx_light_app", new DataCollectDTO("t_bas_wxqyh", "qywx_light_app"));
        // 微信公众号轻应用
        map.put("wxgzh_light_app", new DataCollectDTO("t_bas_wxgzh", "wxgzh_light_app"));
        // 钉钉轻应用
        map.put("dingding_light_app", new DataCollectDTO("t_bas_dingding", "dingding_light_app"));
        // 飞书轻应用
        map.put("fly_book_light_app", new DataCollectDTO("t_bas_fly_book", "fly_book_light_app"));
        // welink轻应用
        map.put("welink_light_app", new DataCollectDTO("t_bas_welink", "welink_light_app"));
        // 密码策略
        map.put("perm_pswstrategy", new DataCollectDTO("t_perm_pswstrategy", "perm_pswstrategy"));
        // 弱口令密码
        map.put("perm_weakpsw_num", new DataCollectDTO("t_perm_weakpsw", "perm_weakpsw_num"));
        // 二次认证策略
        map.put("secondauthscheme_num", new DataCollectDTO("t_bd_secondauthscheme", "secondauthscheme_num"));
        // 合同告知
        map.put("ec_contractsubject_num", new DataCollectDTO("t_ec_contractsubject", "ec_contractsubject_num"));
        // 对接授权
        map.put("ec_companyauth_num", new DataCollectDTO("t_ec_companyauth", "ec_companyauth_num"));
        // 隐私声明模板
        map.put("perm_privacystmttpl_num", new DataCollectDTO("t_perm_privacystmttpl", "perm_privacystmttpl_num"));
        // 隐私声明
        map.put("perm_privacystmt_num", new DataCollectDTO("t_perm_privacystmt", "perm_privacystmt_num"));
        // 用户隐私记录
        map.put("perm_userprivacystmt_num", new DataCollectDTO("t_perm_userprivacystmt", "perm_userprivacystmt_num"));
        // 公告
        map.put("msg_notice_num", new DataCollectDTO("t_msg_notice", "msg_notice_num"));
        // 应用黑名单
        map.put("perm_appblacklist_num", new DataCollectDTO("t_perm_appblacklist", "perm_appblacklist_num"));
        // 格言
        map.put("bas_proverbs_num", new DataCollectDTO(" t_bas_proverbs", "bas_proverbs_num"));
        // 首页工作台表
        map.put("bas_mainpagelayout_num", new DataCollectDTO(" t_bas_mainpagelayout", "bas_mainpagelayout_num"));
        // 方案分组
        map.put("bas_schemegroup_num", new DataCollectDTO(" t_bas_schemegroup", "bas_schemegroup_num"));
        // 自定义帮助中心
        map.put("bas_custom_help_num", new DataCollectDTO(" t_bas_custom_help", "bas_custom_help_num"));
        return map;
    }
}
