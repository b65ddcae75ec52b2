/*
 * Value object for a custom menu in the personal info area, holding its key, localised name and
 * the id of the form it opens. All three are set in the constructor and exposed only through
 * getters.
 */
package kd.bos.portal.service.bo;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 个人信息自定义菜单：标识、名称与打开的表单
 */
public class PersonInfoCustomMenu {

    private String key;
    private LocaleString name;
    private String formId;

    public PersonInfoCustomMenu(String key, LocaleString name, String formId) {
        this.key = key;
        this.name = name;
        this.formId = formId;
    }

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }

    public String getFormId() {
        return formId;
    }
}
