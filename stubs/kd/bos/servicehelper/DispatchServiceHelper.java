// Host stand-in: calls a service of another app of the platform. No other app is deployed here, so
// every call fails as a call to an undeployed app does.
package kd.bos.servicehelper;

import kd.bos.exception.KDException;

public class DispatchServiceHelper {
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        throw new KDException("service " + appId + "." + serviceName + " is not deployed");
    }
}
