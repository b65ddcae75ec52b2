/*
 * Serializable value object naming one app, menu and form number linked to a card. Its fields are
 * fixed by the constructor and read only through getters. serialVersionUID is pinned at 1, so the
 * serialized form stays compatible while the fields are unchanged.
 */
package kd.bos.portal.service.dto;

import java.io.Serializable;

/**
 * 卡片关联的应用、菜单与表单
 */
public class CardEntityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;
    private String menuId;
    private String formNum;

    public CardEntityInfo(String appId, String menuId, String formNum) {
        this.appId = appId;
        this.menuId = menuId;
        this.formNum = formNum;
    }

    public String getAppId() {
        return appId;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getFormNum() {
        return formNum;
    }
}
