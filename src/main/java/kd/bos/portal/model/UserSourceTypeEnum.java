/*
 * Login source types, each with a numeric code, a default name and a resource key.
 * getLoginSourceTypeValue looks up a code and returns its localized name.
 */
package kd.bos.portal.model;

import kd.bos.dataentity.resource.ResManager;

/**
 * 用户登录来源方式
 */
public enum UserSourceTypeEnum {

    THIRD(1, "第三方账号", "UserSourceTypeEnum_0"),

    PLATFORM(2, "平台账号", "UserSourceTypeEnum_1"),

    LDAP(3, "LDAP账号", "UserSourceTypeEnum_2"),

    SMS(4, "短信验证码", "UserSourceTypeEnum_3");

    private final int type;

    private final String name;

    private final String resKey;

    UserSourceTypeEnum(int type, String name, String resKey) {
        this.type = type;
        this.name = name;
        this.resKey = resKey;
    }

    public int getType() {
        return type;
    }

    /**
     * 登录来源方式的名称，未知的方式为其编号
     */
    public static String getLoginSourceTypeValue(int type) {
        for (UserSourceTypeEnum value : values()) {
            if (value.type == type) {
                return ResManager.loadKDString(value.name, value.resKey, "bos-portal-plugin");
            }
        }
        // An unknown code such as 7 comes back as the text "7" rather than null, so callers always
        // get something they can display.
        return String.valueOf(type);
    }
}
