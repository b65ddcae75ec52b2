/*
 * Holds the entity key of the save-as form used by layout distribution and its field keys: number,
 * name, an edit flag, and fields for group, org, user, user type and role ids.
 */
package kd.bos.portal.constant;

/**
 * 分配管理——另存为的字段常量
 */
public interface MainPageLayoutSaveAsConst {

	String MAIN_ENTITY_TYPE = "pc_main_scheme_saveas";
	String PROP_NUMBER = "number";
	String PROP_NAME = "name";

	//常量字段
	String PROP_GROUPIDS = "groupids";
	String PROP_ORGIDS = "orgids";
	String PROP_USERIDS = "userids";
	String PROP_UTYPEIDS = "usertypeids";
	String PROP_ROLEIDS = "roleids";
	String PROP_ISEDIT = "isedit";



}
