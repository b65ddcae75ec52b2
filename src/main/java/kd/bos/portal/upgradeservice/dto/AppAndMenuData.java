/*
 * Immutable target of a menu move: the app id, app number and menu id that a moved menu now
 * belongs to. All three are fixed in the constructor and read through getters.
 */
package kd.bos.portal.upgradeservice.dto;

/**
 * 菜单迁移后所在的应用与菜单
 */
public class AppAndMenuData {
    private final String newAppId;
    private final String newAppNum;
    private final String newMenuId;

    public AppAndMenuData(String newAppId, String newAppNum, String newMenuId) {
        this.newAppId = newAppId;
        this.newAppNum = newAppNum;
        this.newMenuId = newMenuId;
    }

    public String getNewAppId() {
        return newAppId;
    }

    public String getNewAppNum() {
        return newAppNum;
    }

    public String getNewMenuId() {
        return newMenuId;
    }
}
