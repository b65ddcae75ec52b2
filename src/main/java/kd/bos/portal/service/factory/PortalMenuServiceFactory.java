/*
 * Hands out a new PortalMenuService on each call; no instance is cached or shared between callers.
 */
package kd.bos.portal.service.factory;

import kd.bos.portal.service.PortalMenuService;

/**
 * 门户解决方案菜单工厂
 */
public class PortalMenuServiceFactory {

	/**
	 * 获取门户解决方案菜单服务实例
	 */
	public static PortalMenuService createPortalMenuService() {
		PortalMenuService portalMenuService = new PortalMenuService();
		return portalMenuService;
	}

}
