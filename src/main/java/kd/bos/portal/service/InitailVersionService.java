/*
 * Contract to test whether a version number is the initial version, and to clear the related
 * cache.
 */
package kd.bos.portal.service;

/**
 * 判断账套是否为初始化版本
 */
public interface InitailVersionService {

    boolean isInitailVersion(int versionNumber);

    void removeCache();
}
