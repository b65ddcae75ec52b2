/*
 * Supplies the user-type relation's entity, its usertypes field, and the entry and entry field
 * that hold user type ids. The entry names are returned as literals.
 */
package kd.bos.portal.constant.scheme;

/**
 * 用户类型扩展方案的关联
 */
public class UserTypeSchemeRel implements SchemeRel {

	public static String MAIN_ENTITY_TYPE = "portal_scheme_utypes_rel";
	public static String PROP_USERTYPE = "usertypes";

	@Override
	public String getEntityName() {
		return MAIN_ENTITY_TYPE;
	}

	@Override
	public String getFieldName() {
		return PROP_USERTYPE;
	}

	@Override
	public String getEntry() {
		return "utypeentryentity";
	}

	@Override
	public String getField() {
		return "usertypeid";
	}

}
