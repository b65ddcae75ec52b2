/*
 * Reports a usage data point when the public system parameter only_show_buy_app is switched on.
 * collectData reads the value from the parameter cache and returns a fixed map with numExt1 set to
 * 1. It returns null when the value is missing or is not "true", ignoring case, as
 * Boolean.parseBoolean does. collectBatchData supplies no batch data.
 */
package kd.bos.portal.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.portal.datalog.service.IDataCollectService;
import kd.bos.service.ServiceFactory;

/**
 * 只展示已购应用-使用量数据埋点
 *
 */
public class ShowBuyAppCollectServiceImpl implements IDataCollectService {

    @Override
    public Map<String, Object> collectData() {
        SystemParamService systemParamService = ServiceFactory.getService(SystemParamService.class);
        Object onlyShowBuyApp = systemParamService.loadPublicParameterFromCache("only_show_buy_app");
        // 功能打开了且只展示已购应用时，埋点记录功能数据
        if (onlyShowBuyApp != null && Boolean.parseBoolean(onlyShowBuyApp.toString())) {
            Map<String, Object> data = new HashMap<>(8);
            data.put("table_name", "t_bas_sysparameter");
            data.put("department","svc");
            data.put("business_scene","only_show_buy_app");
            data.put("numExt1", 1);
            return data;
        } else {
            return null;
        }
    }

    @Override
    public List<Map<String, Object>> collectBatchData() {
        return null;
    }

}
