/*
 * Extension point for customizing the login page. Each method has a default that returns null, so
 * an implementation overrides only what it customizes, and callers must treat null as "no
 * customization".
 */
package kd.bos.login.service;

import java.util.List;

import kd.bos.login.service.dto.CustomLoginConfig;
import kd.bos.login.service.dto.CustomLoginParams;
import kd.bos.login.service.dto.CustomPolicyLink;

public interface ILoginConfigService {

    default CustomLoginConfig getCustomLoginConfig(List<String> language) {
        return null;
    }

    default CustomLoginConfig getCustomLoginConfig(CustomLoginParams params) {
        return null;
    }

    /**
     * Links come back as a list of groups, each group its own list.
     */
    default List<List<CustomPolicyLink>> getCustomPolicyLink(List<String> language){
        return null;
    }

    /**
     * 自定义登录主页logo
     * @param language 语言
     * @return logo图片的url
     */
    default String getMainPageCustomLogo(String language) {
        return null;
    }
}
