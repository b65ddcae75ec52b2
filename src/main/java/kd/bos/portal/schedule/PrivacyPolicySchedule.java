/*
 * Syncs the latest privacy-policy and user-agreement codes from a remote service into local
 * storage when privacy handling is enabled. getPrivacyPolicy builds the request from a configured
 * base URL and URL-encoded licence fields, accepts only a successful non-empty reply and otherwise
 * returns an empty map. synLatestPrivacyPolicy then either skips or passes the two codes to
 * IPrivacyPolicyService.savePrivacyPolicy.
 */
package kd.bos.portal.schedule;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.user.DefaultParameterService;
import kd.bos.portal.service.IPrivacyPolicyService;
import kd.bos.portal.service.impl.PrivacyPolicyServiceImpl;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.util.DisCardUtil;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.JSONUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 同步最新的个人信息合规政策
 */
public class PrivacyPolicySchedule extends AbstractTask {
    private static Log logger = LogFactory.getLog(PrivacyPolicySchedule.class);
    private static IPrivacyPolicyService privacyPolicyService = new PrivacyPolicyServiceImpl();

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        if (PrivacyPolicyServiceImpl.enablePrivacy()) {
            synLatestPrivacyPolicy();
        }
    }

    private void synLatestPrivacyPolicy() {
        Map<String, String> PrivacyPolicy = getPrivacyPolicy();
        if (ObjectUtils.isEmpty(PrivacyPolicy)) {
            return;
        }

        // A key missing from the reply gives null for that agreement, which is passed on as is.
        String privacyAgreement = PrivacyPolicy.get("privacy_agreement");
        String userAgreement = PrivacyPolicy.get("user_agreement");

        // 如果增加的是一个已经存在的数据，则不允许增加 主要用于初始版本的上线；
        if (compatibleHisVersion(privacyAgreement, userAgreement)) {
            return;
        }

        privacyPolicyService.savePrivacyPolicy(privacyAgreement, userAgreement);
    }

    private Map<String, String> getPrivacyPolicy() {
        Map<String, String> privacyPolicy = new HashMap<>(8);
        try {
            String url = DefaultParameterService.getDefaultValueByKey("privacy_policy_url") + "?prod_name=%s&prod_inst_code=%s&sn=%s";
            Map<String, String> license = LicenseServiceHelper.getProductInfo();
            // Product name, instance code and serial fill the three placeholders only when licence
            // info is available.
            if (license != null) {
                url = String.format(url, getLicenseInfo(license, "productName"), getLicenseInfo(license, "prodInstCode"),
                        getLicenseInfo(license, "softwareCode"));
            }
            String data = HttpClientUtils.get(url);
            if (StringUtils.isNotBlank(data)) {
                Map<String, Object> result = JSONUtils.cast(data, HashMap.class);
                // Only errcode "0" with a non-empty data map counts; any other reply, or any
                // exception below, leaves the empty map, so nothing is saved.
                if (result != null && "0".equals(String.valueOf(result.get("errcode")))
                        && !ObjectUtils.isEmpty(result.get("data"))) {
                    privacyPolicy = (Map<String, String>) result.get("data");
                }
            }
        } catch (Exception e) {
            logger.info("kd.bos.portal.schedule.PrivacyPolicySchedule.getPrivacyPolicy", e);
        }
        return privacyPolicy;
    }

    private boolean existAgreeRecord() {
        // Loads at most one row with only its id, which is enough to tell whether any agreement
        // record exists.
        DynamicObject[] privacyPolicyArray = BusinessDataServiceHelper.load("bos_user_privacy_record", "id", null, null, 1);

        if (privacyPolicyArray != null && privacyPolicyArray.length > 0) {
            return true;
        }
        return false;
    }

    private boolean compatibleHisVersion(String privacyAgreement, String userAgreement) {
        if ("YS20220901".equals(privacyAgreement) && "UA20220901".equals(userAgreement) && existAgreeRecord()) {
            return true;
        }
        return false;
    }

    private String getLicenseInfo(Map<String, String> license, String key) {
        String value = "";
        // Blank licence values and encoding failures both put an empty string into the query.
        if (StringUtils.isNotBlank(license.get(key))) {
            try {
                value = URLEncoder.encode(license.get(key), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                DisCardUtil.discard();
            }
        }
        return value;
    }
}
