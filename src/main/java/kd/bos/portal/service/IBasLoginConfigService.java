/*
 * Contract to read one login configuration value, and to save or update it, as described by a
 * parameter object.
 */
package kd.bos.portal.service;

import kd.bos.portal.model.BasLoginConfigParam;

/**
 * 账套登录配置服务
 */
public interface IBasLoginConfigService {

    BasLoginConfigParam get(BasLoginConfigParam param);

    void saveOrUpdate(BasLoginConfigParam param);
}
