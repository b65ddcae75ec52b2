/*
 * Lists the login-page settings, each tied to the field key that getKey returns, e.g. BG_IMG gives
 * bgimg.
 */
package kd.bos.login.emun;

/**
 * 登录页配置项，与登录配置页面的字段标识一致
 */
public enum LoginConfigEnum {
    ACCOUNT_TYPE_DESC("accounttypedesc"),
    TAB_WORD("tabword"),
    WELCOME_MSG("welcomemsg"),
    BG_IMG("bgimg"),
    LOGO_IMG("logoimg"),
    TAB_IMG("tabimg"),
    POLICY_LINK("policylink");

    private final String key;

    LoginConfigEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
