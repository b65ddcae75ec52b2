/*
 * Gathers usage records from every IDataCollectService provider found by the Java service loader,
 * merges them into one list and posts them to a remote log endpoint in batches of at most 20.
 * execute drives the run: getCusData pulls each provider's records, synchData slices the merged
 * list, and synToDataPlatform wraps each slice with wrapBody and sends it. Errors are caught per
 * provider, per record and per batch, so one bad source or request does not stop the rest.
 */
package kd.bos.portal.schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.license.NextCloud;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.datalog.service.IDataCollectService;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.util.DisCardUtil;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.JSONUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataCollectSchedule extends AbstractTask {
    private static Log logger = LogFactory.getLog(DataCollectSchedule.class);

    /**
     * Loaded once when the class initialises; the loader creates providers lazily on first
     * iteration and caches them for later runs.
     */
    private static ServiceLoader<IDataCollectService> dataCollectServices = loadService();

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> paramObj) throws KDException {
        List<Map<String, Object>> list = new ArrayList<>(8);
        // A provider that throws yields null from getCusData, and the emptiness check below skips
        // it.
        for (IDataCollectService dataCollectService : dataCollectServices) {
            List<Map<String, Object>> cusData = getCusData(dataCollectService);
            if (ObjectUtils.isNotEmpty(cusData)) {
                list.addAll(cusData);
            }
        }
        synchData(list);
    }

    private void synchData(List<Map<String, Object>> cusDataList) {
        if (ObjectUtils.isEmpty(cusDataList)) {
            return;
        }

        int i = 1;
        boolean isOk = true;
        int batchSize = 20;

        // 每批次的最大数据允许为20条
        while (isOk) {
            List<Map<String, Object>> cusData = null;
            // While a full batch still leaves records, send it; otherwise send the tail and stop.
            // With 45 records the batches are [0,20), [20,40), then [40,45); with exactly 40 the
            // second pass takes [20,40) as the last batch, so no empty batch is sent.
            if (i * batchSize < cusDataList.size()) {
                cusData = subList(cusDataList, (i - 1) * batchSize, i * batchSize);
            } else {
                cusData = subList(cusDataList, (i - 1) * batchSize, cusDataList.size());
                isOk = false;
            }

            // Exceptions are caught inside, so a failed batch does not prevent the next ones.
            synToDataPlatform(cusData);
            i = i + 1;
        }
    }

    private void synToDataPlatform(List<Map<String, Object>> dataList) {
        try {
            String body = wrapBody(dataList);
            Map<String, String> header = getHeader();

            // A system property can override the base address; the query carries fixed project and
            // store names plus the licence client credentials.
            String url = System.getProperty("portal.datacollect.url", "https://bj2-api.vendor.example")
                    + "/laddercs/ladderlog?project=%s&store=%s&client_id=%s&client_secret=%s";
            url = String.format(url, "cosmic", "server_beacon", NextCloud.CLIENT_ID, NextCloud.CLIENT_SECRET);

            String responseData = HttpClientUtils.postjson(url, header, body);

            logger.info(responseData);
            if (StringUtils.isNotBlank(responseData)) {
                Map<String, Object> result = JSONUtils.cast(responseData, HashMap.class);
                // errcode is compared as a string, so a numeric 0 and a text "0" both count as
                // success; any other value logs the description.
                if (!"0".equals(String.valueOf(result.get("errcode")))) {
                    logger.info(String.valueOf(result.get("description")));
                }
            } else {
                logger.info(responseData);
            }
        } catch (Exception e) {
            logger.info("kd.bos.portal.schedule.DataCollectSchedule.synchData" + e);
            logger.info("kd.bos.portal.schedule.DataCollectSchedule.synchData", e);
        }
    }

    private List<Map<String, Object>> subList(List<Map<String, Object>> cusDataList, int start, int end) {
        List<Map<String, Object>> list = new ArrayList<>(8);
        for (int i = start; i < end; i++) {
            list.add(cusDataList.get(i));
        }
        return list;
    }

    private Map<String, String> getHeader() {
        Map<String, String> header = new HashMap<>(8);
        return header;
    }

    private String wrapBody(List<Map<String, Object>> dataList) {
        JSONArray array = new JSONArray();
        // Each record gets tenant and account id from RequestContext.get(), a fixed event name and
        // the send time; a record that fails to convert is dropped alone.
        dataList.forEach(map -> {
            try {
                JSONObject json = new JSONObject();
                json.put("tenant_id", RequestContext.get().getTenantId());
                json.put("dc_id", RequestContext.get().getAccountId());
                json.put("event_name", "svc_statistics_template");
                json.put("synDataTime", System.currentTimeMillis());
                json.put("cusData", new JSONObject(map));
                array.put(json);
            } catch (Exception e) {
                DisCardUtil.discard();
            }
        });
        return array.toString();
    }

    private List<Map<String, Object>> getCusData(IDataCollectService dataCollectService) {
        try {
            // Batch records come first; a null or empty result is replaced by a fresh list so the
            // single record from collectData can still be appended. Any exception drops this
            // provider's records by returning null.
            List<Map<String, Object>> list = dataCollectService.collectBatchData();
            if (ObjectUtils.isEmpty(list)) {
                list = new ArrayList<>(8);
            }

            Map<String, Object> data = dataCollectService.collectData();
            if (!ObjectUtils.isEmpty(data)) {
                list.add(data);
            }

            return list;
        } catch (Exception e) {
            DisCardUtil.discard();
            return null;
        }
    }

    private static ServiceLoader<IDataCollectService> loadService() {
        ServiceLoader<IDataCollectService> dataCollectServices = ServiceLoader.load(IDataCollectService.class);
        return dataCollectServices;
    }

}
