/*
 * Contract with one query telling whether the personal setting selects the new portal.
 */
package kd.bos.portal.service;

/**
 * 新门户服务--是否启用新门户样式
 */
public interface INewPortalService {

    boolean isPersonalSettingNewPortal();
}
