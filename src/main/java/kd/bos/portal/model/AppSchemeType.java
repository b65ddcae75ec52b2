/*
 * Scheme types whose getValue returns the string codes "1", "2" and "3".
 */
package kd.bos.portal.model;

/**
 * 应用方案类型：个性方案、默认方案、出厂方案
 */
public enum AppSchemeType {
    USERSCHEME("1"),
    DEFAULTSCHEME("2"),
    FACTORYSCHEME("3");

    private final String value;

    AppSchemeType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
