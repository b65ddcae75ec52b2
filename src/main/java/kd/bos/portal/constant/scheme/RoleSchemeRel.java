/*
 * Supplies the role relation's entity, its roles field, and the entry and field that hold role
 * ids. The entry names are returned as literals rather than kept in fields.
 */
package kd.bos.portal.constant.scheme;

/**
 * 角色扩展的方案关联
 */
public class RoleSchemeRel implements SchemeRel {

	public static String MAIN_ENTITY_TYPE = "portal_scheme_roles_rel";
	public static String PROP_ROLE = "roles";

	@Override
	public String getEntityName() {
		return MAIN_ENTITY_TYPE;
	}

	@Override
	public String getFieldName() {
		return PROP_ROLE;
	}

	@Override
	public String getEntry() {
		return "roleentryentity";
	}

	@Override
	public String getField() {
		return "roleid";
	}
}
