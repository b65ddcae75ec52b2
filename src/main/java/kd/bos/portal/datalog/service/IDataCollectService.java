package kd.bos.portal.datalog.service;

import java.util.List;
import java.util.Map;

/**
 * 使用量数据收集服务，由定时任务DataCollectSchedule通过ServiceLoader加载
 */
public interface IDataCollectService {

    /**
     * 收集单条数据
     */
    Map<String, Object> collectData();

    /**
     * 收集多条数据
     */
    List<Map<String, Object>> collectBatchData();
}
