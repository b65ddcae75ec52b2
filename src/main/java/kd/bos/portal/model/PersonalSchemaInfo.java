/*
 * Holds a personal app scheme as an ordered list of cloud entries; the list starts empty, but
 * setCloudInfoList replaces it with whatever is passed.
 */
package kd.bos.portal.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 个性化应用方案：按顺序的领域云及其应用
 */
public class PersonalSchemaInfo {

    private List<PersonalSchemaCloudInfo> cloudInfoList = new ArrayList<>();

    public List<PersonalSchemaCloudInfo> getCloudInfoList() {
        return cloudInfoList;
    }

    public void setCloudInfoList(List<PersonalSchemaCloudInfo> cloudInfoList) {
        this.cloudInfoList = cloudInfoList;
    }
}
