/*
 * Three ways an app can be opened, by portal and by window.
 */
package kd.bos.portal.model;

/**
 * 打开应用的方式：新门户打开、新门户新窗口打开、旧门户打开
 */
public enum GoAppEnum {
    NewPortalOpen,
    NewPortalNewWindowOpen,
    OldPortalOpen
}
