/*
 * Contract for factories that supply a login configuration service instance.
 */
package kd.bos.login.service.factory;

import kd.bos.login.service.ILoginConfigService;

public interface BaseFactory {
    ILoginConfigService getLoginConfigService();
}
