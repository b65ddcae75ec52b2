// Host stand-in: a menu of an app (a row of the app's "menus" entry).
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class AppMenuInfo {
    private String id;
    private String appId;
    private LocaleString name;
    private String formId;
    private String parentId;
    private Short seq;
    private String menuType;
    private String openType;
    private String params;
    private String paramType;
    private String linkUrl;
    private String permission;
    private String shortcutIcon;
    private LocaleString description;
    private String naviVector;

    public static AppMenuInfo of(String appId, DynamicObject d) {
        AppMenuInfo m = new AppMenuInfo();
        m.id = String.valueOf(d.getPkValue());
        m.appId = appId;
        m.name = LocaleString.fromMap(d.getLocaleString("name"));
        m.formId = d.getString("formid");
        m.parentId = d.getString("parentid") == null ? appId : d.getString("parentid");
        m.seq = (short) d.getInt("seq");
        m.menuType = d.getString("menutype") == null ? "page" : d.getString("menutype");
        m.openType = d.getString("opentype");
        m.params = d.getString("params");
        m.paramType = d.getString("paramtype");
        m.linkUrl = d.getString("linkurl");
        m.permission = d.getString("permission");
        m.shortcutIcon = d.getString("shortcuticon");
        m.description = d.get("description") == null ? null : LocaleString.fromMap(d.getLocaleString("description"));
        m.naviVector = d.getString("navivector");
        return m;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public LocaleString getName() { return name; }
    public void setName(LocaleString name) { this.name = name; }
    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public Short getSeq() { return seq; }
    public void setSeq(Short seq) { this.seq = seq; }
    public String getMenuType() { return menuType; }
    public void setMenuType(String menuType) { this.menuType = menuType; }
    public String getOpenType() { return openType; }
    public void setOpenType(String openType) { this.openType = openType; }
    public String getParams() { return params; }
    public void setParams(String params) { this.params = params; }
    public String getParamType() { return paramType; }
    public void setParamType(String paramType) { this.paramType = paramType; }
    public String getLinkUrl() { return linkUrl; }
    public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }
    public String getShortcutIcon() { return shortcutIcon; }
    public LocaleString getDescription() { return description; }
    /** The menu's icon in the app's navigation. */
    public String getNaviVector() { return naviVector; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
}
