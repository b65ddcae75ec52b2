/*
 * Builds a fresh PortalSchemeService for every call, so callers never share an instance and no
 * state carries over between them.
 */
package kd.bos.portal.service.factory;

import kd.bos.portal.service.PortalSchemeService;

/**
 * 获取门户解决方案服务实例工厂类
 */
public class PortalSchemeServiceFactory {

    /**
     * 创建门户解决方案实例
     */
    public static PortalSchemeService createPortalSchemeService() {

        PortalSchemeService portalSchemeService = new PortalSchemeService();

        return portalSchemeService;

    }

}
