// Host stand-in: calls a service of another app of the platform. No other app is deployed here, so
// every call fails as a call to an undeployed app does. A business service's answer can be set by
// system property "<cloud>.<app>.<service>.<method>" (e.g. ai.cbp.CbpService.isLittleKInit=true); it
// is read as a flag, which is what its one caller expects.
package kd.bos.servicehelper;

import kd.bos.exception.KDException;

public class DispatchServiceHelper {
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        throw new KDException("service " + appId + "." + serviceName + " is not deployed");
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        String answer = System.getProperty(cloudId + "." + appId + "." + serviceName + "." + methodName);
        if (answer == null) throw new KDException("service " + cloudId + "." + appId + "." + serviceName + " is not deployed");
        return Boolean.valueOf(answer);
    }
}
