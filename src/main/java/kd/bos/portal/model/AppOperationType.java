/*
 * Operation types recorded in the app log, each mapped to a fixed int code from 1 to 4 by
 * getValue.
 */
package kd.bos.portal.model;

/**
 * 我的应用操作类型（操作日志）：修改个性方案、修改默认方案、恢复默认、恢复显示所有应用
 */
public enum AppOperationType {
    MODIFYUSERSCHEME(1),
    MODIFYDEFAULTSCHEME(2),
    RESETDEFAULTSCHEME(3),
    RESETFACTORYSCHEME(4);

    private final int value;

    AppOperationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
