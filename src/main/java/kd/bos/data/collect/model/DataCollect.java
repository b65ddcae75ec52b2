/*
 * Holds one tracking record as a mutable bean: the app, form, bill form, project and store it
 * belongs to, the event name, when it happened, free key/value data and an instance number. Every
 * field starts null and changes only through its setter. Setters store the given references as
 * they are, without checks, so the Date and Map passed in stay shared with the caller.
 */
package kd.bos.data.collect.model;

import java.util.Date;
import java.util.Map;

/**
 * 埋点数据：所属应用、表单、项目与存储、事件名称、发生时间及自定义数据
 */
public class DataCollect {
    private String appId;
    private String formId;
    private String billformId;
    private String projectId;
    private String storeId;
    private String eventName;
    private Date creatTime;
    /**
     * Custom data as string pairs; getCusData returns this same map, so changes made through it
     * show up in the record.
     */
    private Map<String, String> cusData;
    private String instanceNum;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getBillformId() {
        return billformId;
    }

    public void setBillformId(String billformId) {
        this.billformId = billformId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Date getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(Date creatTime) {
        this.creatTime = creatTime;
    }

    public Map<String, String> getCusData() {
        return cusData;
    }

    public void setCusData(Map<String, String> cusData) {
        this.cusData = cusData;
    }

    public String getInstanceNum() {
        return instanceNum;
    }

    public void setInstanceNum(String instanceNum) {
        this.instanceNum = instanceNum;
    }
}
