/*
 * Supplies the org relation's entity, its org field, and the entry and entry field that hold org
 * ids, so shared scheme code can treat org-scoped schemes like the other relation kinds.
 */
package kd.bos.portal.constant.scheme;

/**
 * 组织扩展的方案关联
 */
public class OrgSchemeRel implements SchemeRel {

	public static String MAIN_ENTITY_TYPE = "bos_orgmainpage_rel";
	public static String PROP_ORG = "org";
	String ENTRY_ORG = "orgentiry";
	String ENTRYFIELD_ORGID = "orgid";


	@Override
	public String getEntityName() {
		return MAIN_ENTITY_TYPE;
	}

	@Override
	public String getFieldName() {
		return PROP_ORG;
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
