/*
 * Holds one cloud's display data for a personal schema: background and page images, names, a sort
 * sequence and its list of app entries. The property annotations on the getters describe each
 * value to the data-entity framework. getCloudId is marked as the primary key, and getAppInfoList
 * is declared as a collection of PersonalSchemaAppInfo items.
 */
package kd.bos.portal.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class PersonalSchemaCloudInfo {

    private String backGroundImage;

    private String cloudId;

    private String industryName;
    
    private String cloudName;

    private String pgimage;
    
    /**
     * Sort position stored as a short, so it must fit between -32768 and 32767.
     */
    private short seq;

    /**
     * Starts as an empty list, so callers can add entries straight away unless setAppInfoList has
     * replaced it with null.
     */
    private List<PersonalSchemaAppInfo> appInfoList = new ArrayList<>();

    @SimplePropertyAttribute
    public String getBackGroundImage() {
        return backGroundImage;
    }

    public void setBackGroundImage(String backGroundImage) {
        this.backGroundImage = backGroundImage;
    }

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    @SimplePropertyAttribute
    public String getIndustryName() {
        return industryName;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }
    
    @SimplePropertyAttribute
    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }
    
    @SimplePropertyAttribute
    public String getPgimage() {
		return pgimage;
	}

	public void setPgimage(String pgimage) {
		this.pgimage = pgimage;
	}

	@SimplePropertyAttribute
	public short getSeq() {
		return seq;
	}

	public void setSeq(short seq) {
		this.seq = seq;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType =  PersonalSchemaAppInfo.class)
    public List<PersonalSchemaAppInfo> getAppInfoList() {
        return appInfoList;
    }

    public void setAppInfoList(List<PersonalSchemaAppInfo> appInfoList) {
        this.appInfoList = appInfoList;
    }
}
