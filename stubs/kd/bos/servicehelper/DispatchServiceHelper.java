// Host stand-in: calls a service of another app of the platform. No other app is deployed here, so
// a call fails as a call to an undeployed app does; the qing app's service has a stand-in
// (kd.bos.qing.QingService). The AI search service's usability check answers
// from the setting ais.usable (true/false) where it is given; a business service's answer from the
// setting "<cloud>.<app>.<service>.<method>" (e.g. ai.cbp.CbpService.isLittleKInit=true), read as a
// flag, which is what its one caller expects.
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSONObject;
import kd.bos.exception.KDException;

public class DispatchServiceHelper {
    @SuppressWarnings("unchecked")
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        String usable = System.getProperty("ais.usable");
        if (usable != null && "ais.AisEntityService.validAisUsable".equals(appId + "." + serviceName + "." + methodName)) {
            JSONObject answer = new JSONObject();
            answer.put("usableFlag", Boolean.parseBoolean(usable));
            if (!Boolean.parseBoolean(usable)) answer.put("errorMsg", "the AI search service is not enabled");
            return answer.toJSONString();
        }
        if ("qing".equals(appId) && "QingService".equals(serviceName) && "removeCardFromHomepage".equals(methodName)) {
            return kd.bos.qing.QingService.removeCardFromHomepage((java.util.Map<String, String>) args[0]);
        }
        throw new KDException("service " + appId + "." + serviceName + " is not deployed");
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        String answer = System.getProperty(cloudId + "." + appId + "." + serviceName + "." + methodName);
        if (answer == null) throw new KDException("service " + cloudId + "." + appId + "." + serviceName + " is not deployed");
        return Boolean.valueOf(answer);
    }
}
