/*
 * Names the entity that records a user's current app and menu, and its fields, including creation
 * and modification timestamps.
 */
package kd.bos.portal.constant;

public interface PortalCurrentMenuConst {

	String MAIN_ENTITY_TYPE = "bos_portal_current_menu";
	String PROP_CURRENTAPP = "appid";
	String PROP_CURRENTMENU = "menuid";
	String PROP_USER = "user";
	String CREATETIME = "createtime";
	String MODIFYTIME = "modifytime";


}
