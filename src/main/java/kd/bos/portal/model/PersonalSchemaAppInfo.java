/*
 * Mutable bean for one app in a personal scheme. The SimplePropertyAttribute marks on the getters
 * expose each property to the data entity layer, and appId is flagged as the primary key.
 */
package kd.bos.portal.model;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 个性化方案中的应用：应用标识、名称、顺序及是否隐藏
 */
public class PersonalSchemaAppInfo {

    private String appId;
    private String appName;
    /**
     * The order is a short, so positions above 32767 cannot be stored.
     */
    private short seq;
    private boolean hidden;

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @SimplePropertyAttribute
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @SimplePropertyAttribute
    public short getSeq() {
        return seq;
    }

    public void setSeq(short seq) {
        this.seq = seq;
    }

    @SimplePropertyAttribute
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
