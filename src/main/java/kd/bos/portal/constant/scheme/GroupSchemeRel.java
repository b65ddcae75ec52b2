/*
 * Supplies the names a scheme relation needs for user groups: the relation entity, its group
 * field, and the entry and entry field that hold group ids.
 */
package kd.bos.portal.constant.scheme;

public class GroupSchemeRel implements SchemeRel {

	/**
	 * 共享方案与用户组的关联
	 */
	public static String MAIN_ENTITY_TYPE = "protal_scheme_group_rel";
	public static String PROP_GROUP = "group";
	/**
	 * Unlike the public static entity and field names, the entry constants are package-private
	 * instance fields.
	 */
	String ENTRY_GROUP = "usergroup";
	String ENTRYFIELD_GROUPID = "groupid";

	@Override
	public String getEntityName() {
		return MAIN_ENTITY_TYPE;
	}

	@Override
	public String getFieldName() {
		return PROP_GROUP;
	}

	@Override
	public String getEntry() {
		return ENTRY_GROUP;
	}

	@Override
	public String getField() {
		return ENTRYFIELD_GROUPID;
	}
}
