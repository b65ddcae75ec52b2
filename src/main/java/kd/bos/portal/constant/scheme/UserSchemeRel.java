/*
 * Supplies the user relation's entity name, its users field, and the entry and entry field that
 * hold user ids. It has the same shape as every other SchemeRel implementation.
 */
package kd.bos.portal.constant.scheme;

/**
 * 用户扩展的方案关联
 */
public class UserSchemeRel implements SchemeRel {

	public static String MAIN_ENTITY_TYPE = "portal_scheme_users_rel";
	public static String PROP_USER = "users";

	String ENTRY_ORG = "userentryentity";
	String ENTRYFIELD_ORGID = "userid";

	@Override
	public String getEntityName() {
		return MAIN_ENTITY_TYPE;
	}

	@Override
	public String getFieldName() {
		return PROP_USER;
	}

	@Override
	public String getEntry() {
		return ENTRY_ORG;
	}

	@Override
	public String getField() {
		return ENTRYFIELD_ORGID;
	}

}
