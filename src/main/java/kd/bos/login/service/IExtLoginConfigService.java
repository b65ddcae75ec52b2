/*
 * Declares the login-page extension service: config data by parameters or by language list,
 * extension data by case name with or without a type, a user's apps after login, and main-page
 * logo data for a language.
 */
package kd.bos.login.service;

import java.util.List;
import java.util.Map;

import kd.bos.login.service.dto.CustomLoginParams;

/**
 * 登录页扩展配置服务
 */
public interface IExtLoginConfigService {

    Map<String, Object> getLoginConfigServiceData(CustomLoginParams params, String others);

    Map<String, Object> getLoginConfigServiceData(List<String> langList);

    Map<String, Object> getExtData(String caseName, String type);

    Map<String, Object> getExtData(String caseName);

    Map<String, Object> afterLoginApps(Long userId, String appType, String entryRole);

    String getMainPageLogoData(String language);
}
