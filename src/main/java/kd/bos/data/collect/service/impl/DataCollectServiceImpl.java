/*
 * Sends usage-tracking records to the browser through the push service. The public methods convert
 * DataCollect records into DataCollectSave copies with a JSON round trip, and prepareAndSend cuts
 * them into batches of 20. sendMessage wraps each batch with project, store and a group id into a
 * sendKDBussinessData websocket action. It pushes the action to the view's root page or, when
 * there is no view, to one id taken from the websocket id list.
 */
package kd.bos.data.collect.service.impl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.collect.model.DataCollect;
import kd.bos.data.collect.model.DataCollectSave;
import kd.bos.data.collect.service.IDataCollectService;
import kd.bos.data.collect.service.ListUtils;
import kd.bos.dataentity.message.PushMessage;
import kd.bos.dataentity.message.PushMessageRange;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.id.IDService;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.util.MsgSessionUtil;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.pushservice.PushMessagePublisher;
import kd.bos.pushservice.WebSocketIdReader;
import kd.bos.servicehelper.license.LicenseServiceHelper;

@Deprecated
public class DataCollectServiceImpl<T> implements IDataCollectService {

    private static Log logger = LogFactory.getLog(DataCollectServiceImpl.class);
    private static int BATCH_SIZE = 200;
    
	@Override
	public void addData(DataCollect dataCollect, IFormView view) {
		addBatchData(Collections.singletonList(dataCollect), view);
	}

	@Override
	public void addBatchData(List<DataCollect> dataTempList, IFormView view) {
		prepareAndSend(view, copy(dataTempList, DataCollectSave.class));
	}

    /**
     * Batch i starts at item (i-1)*20, and the batch that reaches the end takes the remainder and
     * stops the loop. For 45 records this gives 0–19, 20–39 and then 5 from 40. With exactly 40,
     * the second batch takes the last 20 and stops, so no empty batch follows.
     */
    private void prepareAndSend(IFormView view, List<DataCollectSave> dataList) {
        int i = 1;
        boolean isOk = true;
        int batchSize = 20;
        while (isOk) {
            List<DataCollectSave> needList = null;
            if (i * batchSize < dataList.size()) {
                needList = ListUtils.copyList(dataList, (i - 1) * batchSize, batchSize);
            } else {
                needList = ListUtils.copyList(dataList, (i - 1) * batchSize, dataList.size() - (i - 1) * batchSize);
                isOk = false;
            }
            // Passing null gives each batch its own newly generated group id.
            sendMessage(needList, view, null);
            i++;
        }
    }

    private void sendMessage(List<DataCollectSave> needList, IFormView view, Long oldGroupId) {
        // A null or empty batch sends nothing.
        if (CollectionUtils.isEmpty(needList)) {
            return;
        }
        Map<String, Object> parentMap = new HashMap<>();
        // An id is generated even when oldGroupId then replaces it.
        Long groupId = IDService.get().genLongId();
        if (oldGroupId != null) {
            groupId = oldGroupId;
        }
        List<Map<String, Object>> dataList = new ArrayList<>(needList.size());
        String storeId = null;
        String projectId = null;
        String instanceCode = null;
        // 取产品信息中的第一个值作为实例编码
        Map<String, String> map = LicenseServiceHelper.getProductInfo();
        // The check is true on the first pass, so only the value of the first entry the map's
        // iterator yields is used.
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (StringUtils.isEmpty(instanceCode)) {
                    instanceCode = entry.getValue();
                    break;
                }
            }
        }
        for (DataCollectSave dataCollect : needList) {
            Map<String, Object> config = new HashMap<>();
            config.put("uid", RequestContext.get().getCurrUserId());
            config.put("event_id", getEventId());
            config.put("dc_id", RequestContext.get().getAccountId());
            config.put("tenant_id", RequestContext.get().getTenantId());
            config.put("tenant_code", RequestContext.get().getTenantId());
            String appId = dataCollect.getAppId();
            // A failed app lookup is logged and the record is still sent without cloud_id; a null
            // appId also leaves cloud_id out.
            try {
                if (appId != null) {
                    AppInfo app = AppMetadataCache.getAppInfo(appId);
                    config.put("cloud_id", app.getCloudNum());
                }
            } catch (Exception e) {
                logger.error("getAppInfo error", e);
            }
            config.put("app_id", appId);
            config.put("form_id", dataCollect.getFormId());
            config.put("bill_form_id", dataCollect.getBillformId());
            config.put("event_name", dataCollect.getEventName());
            config.put("var", dataCollect.getCusData());
            config.put("time", dataCollect.getCreatTime().getTime());
            config.put("instance_number", instanceCode);
            // Project and store are set together from each record until one supplies a non-empty
            // projectId, and then they stay fixed. If no record has a project, both come from the
            // last record.
            if (kd.bos.util.StringUtils.isEmpty(projectId)) {
                projectId = dataCollect.getProjectId();
                storeId = dataCollect.getStoreId();
            }
            dataList.add(config);
        }
        parentMap.put("project", projectId);
        parentMap.put("store", storeId);
        parentMap.put("groupid", groupId);
        parentMap.put("data", dataList);
        String msg = MsgSessionUtil.buildWebSocketAction("sendKDBussinessData", parentMap);
        // With a view, the target is the main view's page when there is one, so embedded forms
        // report through their host page.
        if (view != null) {
            String pageId = view.getPageId();
            if (view.getMainView() != null) {
                pageId = view.getMainView().getPageId();
            }
            PushMessage pushMessage = new PushMessage(PushMessageRange.RootPage, pageId, msg);
            PushMessagePublisher.sendPushMessage(pushMessage);
        } else {
            // 无视图时随机选取一个websocket推送
            String currentSockid = kd.bos.util.StringUtils.randomNumber(1);
            int sendIndex = 0;
            if (kd.bos.util.StringUtils.isNumericString(currentSockid)) {
                sendIndex = Integer.parseInt(currentSockid);
            }
            List<String> wsIds = WebSocketIdReader.getWebSocketIdsTen();
            String pageId = "";
            if (wsIds != null && wsIds.size() > sendIndex) {
                pageId = wsIds.get(sendIndex);
            } else if (wsIds != null && wsIds.size() > 0) {
                pageId = wsIds.get(0);
            }
            if (kd.bos.util.StringUtils.isNotEmpty(pageId)) {
                List<String> webSocketList = new ArrayList<>(8);
                webSocketList.add(pageId);
                PushMessage pushMessage = new PushMessage(PushMessageRange.RootPage, pageId, msg);
                PushMessagePublisher.sendPushMessage(webSocketList, pushMessage);
            }
        }
    }

    /**
     * 埋点上报id
     */
    private String getEventId() {
        // Event ids join the cluster name with a freshly generated long id.
        return Instance.getClusterName() + IDService.get().genLongId();
    }

    /**
     * Serialises the list to JSON and parses it back as clazz, so fields carry over by JSON
     * property name into a new list of new objects.
     */
    public static List copy(List list, Class clazz) {
        String oldOb = JSON.toJSONString(list);
        return JSON.parseArray(oldOb, clazz);
    }

}
