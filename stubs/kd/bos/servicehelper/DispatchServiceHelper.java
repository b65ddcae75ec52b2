// Host stand-in: calls a service of another app of the platform. Only the qing app's service has a
// stand-in here; a call to any other app fails as a call to an undeployed app does.
package kd.bos.servicehelper;

import kd.bos.exception.KDException;

public class DispatchServiceHelper {
    @SuppressWarnings("unchecked")
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        if ("qing".equals(appId) && "QingService".equals(serviceName) && "removeCardFromHomepage".equals(methodName)) {
            return kd.bos.qing.QingService.removeCardFromHomepage((java.util.Map<String, String>) args[0]);
        }
        throw new KDException("service " + appId + "." + serviceName + " is not deployed");
    }
}
