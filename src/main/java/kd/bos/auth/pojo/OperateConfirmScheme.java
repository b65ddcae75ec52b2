/*
 * Persistent record of one operation-confirmation scheme stored in t_bd_secondauthscheme on the
 * basedata route. Only getters carrying SimplePropertyAttribute map to columns: id as primary key
 * FID, plus form number, verify operate, biz app, verify mode, enable and authOnce. The form name,
 * form biz app and the two description fields have no column mapping here. Two helpers turn lists
 * of field maps or operation maps into comma-joined strings.
 */
package kd.bos.auth.pojo;

import java.sql.Types;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 操作二次认证方案表
 * 
 */
@DataEntityTypeAttribute
(
	tableName="t_bd_secondauthscheme",
	dbRouteKey="basedata"
)
public class OperateConfirmScheme {
	
	private long id; 
	private String formNumber ;
	private String formName ;
	private String formBizAppId ;
	private String verifyOperate;
	private int verifyMode ; 
	private String verifyModeDesc ; 
	private String verifyOperateDesc ; 
	private String bizAppId;
	private int enable;
	private int authOnce; //单次认证
	
	
	// Stored in a BIGINT column but held as an int. Values outside the int range cannot be
	// represented.
	@SimplePropertyAttribute(alias = "FAUTHONCE", dbType = Types.BIGINT)
	public int getAuthOnce() {
		return authOnce;
	}

	public void setAuthOnce(int authOnce) {
		this.authOnce = authOnce;
	}
	public OperateConfirmScheme() {
	}
	// Sets only these three fields. id stays 0, the ints stay 0 and the other strings stay null.
	public OperateConfirmScheme(String formNumber, String formName, String verifyOperate ) {
		super();
		this.formNumber = formNumber;
		this.formName = formName;
		this.verifyOperate = verifyOperate;
	}
	
	@SimplePropertyAttribute( 
			isPrimaryKey = true,
			alias = "FID",dbType = Types.BIGINT
		)
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	@SimplePropertyAttribute( 
			alias = "FFORMNUMBER",dbType = Types.VARCHAR
		)
	public String getFormNumber() {
		return formNumber;
	}
	public void setFormNumber(String formNumber) {
		this.formNumber = formNumber;
	}
	// This getter and the next three carry no SimplePropertyAttribute, so their values are not
	// mapped to a column by this class.
	public String getFormName() {
		return formName;
	}
	public void setFormName(String formName) {
		this.formName = formName;
	}
	public String getFormBizAppId() {
		return formBizAppId;
	}
	public void setFormBizAppId(String formBizAppId) {
		this.formBizAppId = formBizAppId;
	}
	
	@SimplePropertyAttribute( 
			alias = "FVERIFYOPERATE",dbType = Types.VARCHAR
	)
	public String getVerifyOperate() {
		return verifyOperate;
	}
	public void setVerifyOperate(String verifyOperate) {
		this.verifyOperate = verifyOperate;
	}
	
	@SimplePropertyAttribute( 
			alias = "FBIZAPPID",dbType = Types.VARCHAR
		)
	public String getBizAppId() {
		return bizAppId;
	}
	public void setBizAppId(String bizAppId) {
		this.bizAppId = bizAppId;
	}
	@SimplePropertyAttribute( 
			alias = "FVERIFYMODE",dbType = Types.BIGINT
		)
	public int getVerifyMode() {
		return verifyMode;
	}
	public void setVerifyMode(int verifyMode) {
		this.verifyMode = verifyMode;
	}
	
	@SimplePropertyAttribute( 
			alias = "FENABLE",dbType = Types.BIGINT
		)
	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}
	public String getVerifyModeDesc() {
		return verifyModeDesc;
	}
	public void setVerifyModeDesc(String verifyModeDesc) {
		this.verifyModeDesc = verifyModeDesc;
	}
	public String getVerifyOperateDesc() {
		return verifyOperateDesc;
	}
	public void setVerifyOperateDesc(String verifyOperateDesc) {
		this.verifyOperateDesc = verifyOperateDesc;
	}
	
	// Joins each map's "Id" value with commas. A comma goes in only while idx is below the list
	// size, so none trails. For example, [{Id:1},{Id:2}] gives "1,2". A null or empty list gives
	// "". A map without "Id" contributes the text "null".
	public String getListString(List<Map<String,Object>> fields) {
		if(fields == null)
			return "";
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		for(Map<String,Object> map : fields) {
			sb.append(map.get("Id"));
			idx ++;
			if(idx < fields.size())
				sb.append(',');
		}
		return sb.toString();
	}


	// Same joining rule as getListString, but reads "OpCode": [{OpCode:save},{OpCode:audit}] gives
	// "save,audit".
	private String getOperationsString(List<Map<String, Object>> operations) {
		if(operations == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		for(Map<String,Object> map : operations) {
			sb.append(map.get("OpCode"));
			idx ++;
			if(idx < operations.size())
				sb.append(',');
		}
		return sb.toString();
	}


}
