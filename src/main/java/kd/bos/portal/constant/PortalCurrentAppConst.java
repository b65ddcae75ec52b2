/*
 * Names the entity that records a user's current app and current menu, and its fields.
 */
package kd.bos.portal.constant;

/**
 * 常量
 */
public interface PortalCurrentAppConst {

	String MAIN_ENTITY_TYPE = "bos_portal_current_app";
	String PROP_CURRENTAPP = "currentapp";
	String PROP_CURRENTMENU = "currentmenu";
	String PROP_USER = "user";



}
