/*
 * Seeds electronic-seal rows in t_bos_ec_seal from t_ec_contractsubject and t_ec_companyauth
 * before the upgrade SQL runs. beforeExecuteSqlWithResult calls executeInsertSql. That method asks
 * getBatchInsertSqlParams for the contract-subject rows and then the company-auth rows, and
 * batch-inserts each non-empty set inside one transaction on the basedata route. Subjects already
 * seeded with seal type 0 and the same subject type are filtered out, so a rerun inserts only new
 * subjects.
 */
package kd.bos.upgradeservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.CollectionUtils;

/**
 * 电子合同印章升级工具
 *
 */
public class ECSealUpgradeService implements IUpgradeService {
	
	private static final Log logger = LogFactory.getLog(ECSealUpgradeService.class);
	
	/**
	 * The four arguments are not read, so every call does the same work. A false from
	 * executeInsertSql still returns a result, marked unsuccessful, and only exceptions that
	 * escape that method reach the catch block.
	 */
	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration,
			String dbKey, String sqlFileName) {
		logger.info("ECSealUpgradeService.start");
		UpgradeResult result = new UpgradeResult();
		try {
            boolean isSuccess = executeInsertSql();
            result.setSuccess(isSuccess);
            result.setLog("executeInsertSql isSuccess:" + isSuccess);
        } catch (Exception e) {
            logger.error("beforeExecuteSqlWithResult error", e);
            result.setErrorInfo(e.getMessage());
            result.setLog(e.getMessage());
            result.setSuccess(false);
        }
		logger.info("ECSealUpgradeService.end");
		return result;
	}
	
	private boolean executeInsertSql() {
		// Both batches share this transaction. A failure in the second one marks the whole unit
		// for rollback, first batch included, and the method reports false instead of throwing.
		try(TXHandle txHandle = TX.required()) {
			try {
				// The five placeholders take, in order, the new id, signature id, subject type,
				// subject id and company seal, matching the Object[5] built in
				// getBatchInsertSqlParams. Seal type 0, default flag '1', a blank remark and zero
				// creator and modifier ids are fixed for every row.
				String insertSql = "INSERT INTO t_bos_ec_seal(fid, fsealtypeid, fsignatureid, fisdefault, fremark, fsubjecttype, fsubjectid, fcompanyseal, fmodifierid, fcreatetime, fmodifytime, fcreatorid)VALUES(?, 0, ?, '1', ' ', ?, ?, ?, 0, {ts'2023-03-9  00:00:00'}, {ts'2023-03-9  00:00:00'}, 0);";
				List<Object[]> batchInsertSqlParams1 = getBatchInsertSqlParams("t_ec_contractsubject");
				// A null list, returned when the seal table is absent, skips the batch just as an
				// empty one does.
				if(CollectionUtils.isNotEmpty(batchInsertSqlParams1)) {
					DB.executeBatch(DBRoute.basedata, insertSql, batchInsertSqlParams1);
				}
				List<Object[]> batchInsertSqlParams2 = getBatchInsertSqlParams("t_ec_companyauth");
				if(CollectionUtils.isNotEmpty(batchInsertSqlParams2)) {
					DB.executeBatch(DBRoute.basedata, insertSql, batchInsertSqlParams2);
				}
			}catch (Exception ex) {
				txHandle.markRollback();
				logger.error("ECSealUpgradeService execute error", ex);
				return false;
			}
		}
		return true;
	}
	
	private List<Object[]> getBatchInsertSqlParams(String tableName){
		//表t_bos_ec_seal不存在，则直接返回
		boolean existTable = DB.exitsTable(DBRoute.basedata, "t_bos_ec_seal");
		if(!existTable) {
			logger.info("t_bos_ec_seal table is not exist");
			return null;
		}
		String subjectType = "";
		// Each source table gets its own subject-type tag, '1' or '2', which is written into the
		// new rows and used to filter rows seeded earlier; any other table name leaves it empty.
		if ("t_ec_contractsubject".equals(tableName)) {
			subjectType = "1";
		} else if ("t_ec_companyauth".equals(tableName)) {
			subjectType = "2";
		}
		// 此处过滤掉已在t_bos_ec_seal中处理过的数据；防止重复处理
		String sealSql = String.format(
				"select t.fsubjectid from t_bos_ec_seal t where t.fsealtypeid = 0 and t.fsubjecttype = '%s'",
				subjectType);
		// Each query gets its own algo key, built from the class name and the table it reads.
		String sealAlgoKey = this.getClass().getName() + ".query_t_bos_ec_seal";
		DataSet sealDataSet = DB.queryDataSet(sealAlgoKey, DBRoute.basedata, sealSql);
		List<String> subjectidList = new ArrayList<>(10);
		try {
			while (sealDataSet.hasNext()) {
				Row row = sealDataSet.next();
				String subjectid = row.getString(0);
				// Quoted so the ids can be joined straight into the IN clause below.
				subjectidList.add(String.format("'%s'", subjectid));
			}
		} finally {
			sealDataSet.close();
		}
		// Only source rows with a signature id are copied.
		String sql = String.format("select t.fid, t.fcompanyseal, t.fsignatureid from %s t where t.fsignatureid is not null", tableName);
		if(CollectionUtils.isNotEmpty(subjectidList)) {
			String subjectidStr = String.join(",", subjectidList);
			logger.info("history data:"+subjectidStr);
			// With earlier seal rows for subjects 101 and 102, this appends " and t.fid not in
			// ('101','102')".
			sql = sql + " and t.fid not in " + String.format("(%s)", subjectidStr);
		}
		String algoKey = this.getClass().getName() + ".query_" + tableName;
		DataSet dataSet = DB.queryDataSet(algoKey, DBRoute.basedata, sql);
		List<Object[]> sqlParamsList = new ArrayList<>(10);
		try {
			while(dataSet.hasNext()) {
				Row row = dataSet.next();
				Long subjectId = row.getLong(0);
				String companyseal = row.getString(1);
				String signatureid = row.getString(2);
				// Each seal row gets a newly generated id. The source fid becomes the subject id,
				// which is the value the not-in filter compares on the next run.
				long pkid = ID.genLongId();
				Object[] params = new Object[5];
				params[0] = pkid;
				params[1] = signatureid;
				params[2] = subjectType;
				params[3] = subjectId;
				params[4] = companyseal;
				sqlParamsList.add(params);
			}
		} finally {
			dataSet.close();
		}
		return sqlParamsList;
	}
}
