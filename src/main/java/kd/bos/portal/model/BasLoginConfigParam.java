/*
 * Mutable bean for one login setting of an account: the key, the locale, the value and a sync
 * flag, all held as strings.
 */
package kd.bos.portal.model;

/**
 * 账套登录配置参数：配置项标识、语种、值，及是否同步公共配置
 */
public class BasLoginConfigParam {

    /**
     * The sync flag is kept as a String rather than a boolean, and the bean never parses it.
     */
    private String isSynCommon;
    private String localeid;
    private String key;
    private String value;

    public String getIsSynCommon() {
        return isSynCommon;
    }

    public void setIsSynCommon(String isSynCommon) {
        this.isSynCommon = isSynCommon;
    }

    public String getLocaleid() {
        return localeid;
    }

    public void setLocaleid(String localeid) {
        this.localeid = localeid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
