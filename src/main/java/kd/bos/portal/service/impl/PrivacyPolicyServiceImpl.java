/*
 * Reads and writes two kinds of data: each user's privacy-policy and user-agreement records in
 * bos_user_privacy_record, and the published version numbers in bos_privacy_policy.
 * savePrivacyPolicy passes each number to synPrivacyPolicyVersion, which looks for an enabled row
 * with that version and type through getPrivacyPolicyData. Only when no such row exists does it,
 * in one transaction, disable every row of that type and save a new enabled row.
 * getPrivacyPolicyData logs a failed query and returns null; synPrivacyPolicyVersion then does
 * nothing, and getPrivacyPolicyList returns an empty list.
 */
package kd.bos.portal.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.user.PrivacyPolicyService;
import kd.bos.login.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.service.IPrivacyPolicyService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PrivacyPolicyServiceImpl implements IPrivacyPolicyService {

    /**隐私政策基础资料状态字段*/
    private static final String STATUS="status";
    private static final String MODIFYDATE="modifydate";

    private static final String TYPE="type";

    private static final String VERSION="version";
    /**
     * Status written by the raw SQL update that retires all earlier rows of one type; ENABLED "1"
     * marks the current row.
     */
    private static final String DISABLED="0";

    private static final String ENABLED="1";
    /**用户协议*/
    public static final String STRING_2="2";

    /**
     * Failures in these queries are only logged at info level and are not rethrown.
     */
    private static Log log= LogFactory.getLog(PrivacyPolicyServiceImpl.class);

    /**
     * 根据类型获取隐私政策或用户协议
     * @param type:1:隐私政策,2:用户协议
     * @return
     */
    @Override
    public DynamicObject[] getUserPrivacyPolicy(String type) {
        List<QFilter> qFilterList = new ArrayList<>(8);
        // Filters on the type of the referenced policy and on the current user from
        // RequestContext; sorting by optime desc puts the newest record at index 0.
        qFilterList.add(new QFilter("privacypolicyid.type","=",type));
        qFilterList.add(new QFilter("userid.id", "=", RequestContext.get().getCurrUserId()));
        DynamicObject[] privacyPolicyArray =BusinessDataServiceHelper.load("bos_user_privacy_record",
                "id,userid,privacypolicyid,optime,clienttype,country,localeid,opdesc,opflag",
                qFilterList.toArray(new QFilter[qFilterList.size()]),
                "optime desc");
        return privacyPolicyArray;
    }

    /**
     * 用户退回隐私政策或用户协议
     * @param userPolicyid
     */
    @Override
    public void backOut(String userPolicyid) {
        // Long.parseLong throws NumberFormatException for a non-numeric id, and the record is
        // loaded by its primary key.
        DynamicObject data = BusinessDataServiceHelper.loadSingle(Long.parseLong(userPolicyid),"bos_user_privacy_record");
        // The record is kept, so getUserPrivacyPolicy still returns it; callers must check opflag
        // to tell withdrawn records apart.
        data.set("opflag","0");//将这个数据无效
        SaveServiceHelper.update(data);
    }
    @Override
    public List<Long> getPrivacyPolicyList() {
            // Ids come back in query order; if the load or the loop throws, the list collected so
            // far is returned, which may be empty.
            List<Long> list=new ArrayList<>(8);
            try {
                List<QFilter> qFilterList = new ArrayList<>(8);
                qFilterList.add(new QFilter(STATUS, "=", ENABLED));
                DynamicObject[] privacyPolicyArray = getPrivacyPolicyData(qFilterList);
                Long privacyPolicyId=null;
                for (DynamicObject privacyPolicy : privacyPolicyArray) {
                     privacyPolicyId = privacyPolicy.getLong("id");
                     list.add(privacyPolicyId);
                }
            } catch (Exception e) {
               log.info(e.toString());
            }
            return list;
    }

    /**
     * 是否启用隐私政策
     * @return
     */
    public static boolean enablePrivacy() {
        return PrivacyPolicyService.enablePrivacy();
    }

    /**
     * 保存隐私政策
     * @param privacyAgreement :隐私政策编号
     * @param userAgreement：用户协议编号
     */
    @Override
    public void savePrivacyPolicy(String privacyAgreement, String userAgreement) {
        // Both numbers are required; if either is empty, neither type is synchronized.
        if (StringUtils.isEmpty(privacyAgreement)||StringUtils.isEmpty(userAgreement)) {
            return;
        }
        // "1" is the privacy-policy type, matching the type codes documented on
        // getUserPrivacyPolicy.
        synPrivacyPolicyVersion(privacyAgreement,"1");
        synPrivacyPolicyVersion(userAgreement,STRING_2);
     }


   private DynamicObject[] getPrivacyPolicyData(List<QFilter>  qFilterList){
       DynamicObject[] privacyPolicyArray=null;
       try {
           // A null filter list loads every policy row.
           if (qFilterList == null) {
               qFilterList = new ArrayList<>(8);
           }
           privacyPolicyArray = BusinessDataServiceHelper.load("bos_privacy_policy",
                   //隐私政策
                   "id,version,type,status,modifydate",
                   qFilterList.toArray(new QFilter[qFilterList.size()]));
       } catch (Exception e) {
           log.info(e.toString());
       }
       return privacyPolicyArray;
   }
    private DynamicObject getWrapData(String privacyPolicy,String type){
        // The new row is created enabled and stamped with the current time; the status, type and
        // version fields match the filters used by synPrivacyPolicyVersion.
        DynamicObject data = BusinessDataServiceHelper.newDynamicObject("bos_privacy_policy");
        data.set(STATUS, ENABLED);
        data.set(TYPE, type);
        data.set(VERSION, privacyPolicy);
        data.set("createdate", new Date());
        return data;
    }

    private void synPrivacyPolicyVersion(String version,String type) {
        List<QFilter> qFilterList = new ArrayList<>(8);
        qFilterList.add(new QFilter(STATUS, "=", ENABLED));
        qFilterList.add(new QFilter(VERSION, "=", version));
        qFilterList.add(new QFilter(TYPE, "=", type));
        DynamicObject[] privacyPolicyArray =getPrivacyPolicyData(qFilterList);
        // A null result means the query failed, so no existing version is disabled.
        if (privacyPolicyArray == null) {
            return;
        }
        // Runs only when no enabled row has this version and type, so repeating a call is a no-op.
        // Example: with "v1" enabled, saving "v2" disables the v1 rows and saves an enabled v2
        // row; saving "v2" again finds that row and changes nothing.
        if (ObjectUtils.isEmpty(privacyPolicyArray)) {
            try (TXHandle h = TX.required("privacy_policy_save");) {
                try {
                    //将之前的用户协议和隐私政策置为无效
                    DB.update(DBRoute.basedata,
                            "update t_bas_privacy_policy set fstatus  = ? where ftype = ?",
                            new Object[]{DISABLED, type});
                    //保存最新的编号
                    SaveServiceHelper.save(new DynamicObject[]{getWrapData(version,type)});
                } catch (Throwable e) {
                    // Marking rollback undoes the disable together with the failed save, so a type
                    // is never left without an enabled row; the error is rethrown to the caller.
                    h.markRollback();
                    throw e;
                }
            }
        }
     }

}
