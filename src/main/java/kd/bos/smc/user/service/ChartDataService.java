/*
 * Contract for chart series: each implementation maps a day label to its value.
 */
package kd.bos.smc.user.service;

import java.util.Map;

/**
 * 在线用户图表的纵坐标数据：按天（yyyy-MM-dd）的数量
 */
public interface ChartDataService {

    Map<String, Number> getYdata(DateRangeDTO dateRangeDTO);
}
