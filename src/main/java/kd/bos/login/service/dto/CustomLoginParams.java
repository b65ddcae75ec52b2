/*
 * Bean passed to the login config service, holding the plugin type and the languages to load; both
 * stay null until set.
 */
package kd.bos.login.service.dto;

import java.util.List;

/**
 * 登录配置参数：插件类型（bizextplugin、extConfigPlugin）与语种
 */
public class CustomLoginParams {

    private String type;
    private List<String> langList;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getLangList() {
        return langList;
    }

    public void setLangList(List<String> langList) {
        this.langList = langList;
    }
}
