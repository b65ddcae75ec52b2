/*
 * Reports one usage statistic for the new portal: the count of rows in t_bas_user_paras_config
 * whose fusenewportal flag is '1', tagged with department svc and scene new_portal. The batch form
 * is not offered and returns null.
 */
package kd.bos.portal.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.portal.datalog.service.IDataCollectService;

public class NewPortalServiceImpl implements IDataCollectService {
    @Override
    public Map<String, Object> collectData() {
        Map<String, Object> data = new HashMap<>(8);
        // 表名
        data.put("table_name", "t_bas_user_paras_config");
        // 部门
        data.put("department", "svc");
        data.put("business_scene", "new_portal");
        // Stays 0 unless the count query returns a row; the last row read overwrites it.
        data.put("statisticNumExt1",0);
        String algoKey = this.getClass().getName() + ".query";
        String sql="select count(1) from t_bas_user_paras_config tbupc where fusenewportal = '1' ";
        try (DataSet ds = DB.queryDataSet(algoKey, DBRoute.basedata, sql, null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                data.put("statisticNumExt1", row.get(0));
            }
        }
        return data;
    }

    @Override
    public List<Map<String, Object>> collectBatchData() {
        return null;
    }
}
