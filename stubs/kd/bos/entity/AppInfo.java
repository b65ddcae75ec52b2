// Host stand-in: an app's metadata, read from its stored object (entity bos_devportal_bizapp); its
// cloud's number from the stored cloud (bos_devportal_bizcloud) it names.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class AppInfo {
    private String id;
    private String number;
    private LocaleString name;
    private String cloudId;
    private String homeNum;
    private String cloudNum;
    private String openType;
    private String image;
    private boolean allUserApp;
    private boolean visible;
    private String deployStatus;
    private String userType;
    private List<AppMenuInfo> menus = new ArrayList<>();
    private String homeURL;
    private String mainFormType;

    public static AppInfo of(DynamicObject d) {
        AppInfo a = new AppInfo();
        a.id = String.valueOf(d.getPkValue());
        a.number = d.getString("number");
        a.name = LocaleString.fromMap(d.getLocaleString("name"));
        a.cloudId = d.getString("bizcloud.id");
        a.homeNum = d.getString("homenum");
        DynamicObject cloud = a.cloudId == null ? null : kd.bos.orm.ORM.create().loadSingle(a.cloudId, "bos_devportal_bizcloud");
        a.cloudNum = cloud == null ? d.getString("bizcloud.number") : cloud.getString("number");
        a.openType = d.getString("opentype");
        a.image = d.getString("image");
        a.allUserApp = d.getBoolean("alluserapp");
        a.visible = d.get("visible") == null || d.getBoolean("visible");
        a.deployStatus = d.get("deploystatus") == null ? "2" : d.getString("deploystatus");
        a.userType = d.getString("usertype");
        for (DynamicObject m : d.getDynamicObjectCollection("menus")) a.menus.add(AppMenuInfo.of(a.id, m));
        a.homeURL = d.getString("homeurl");
        a.mainFormType = d.getString("mainformtype");
        return a;
    }

    public String getId() { return id; }
    /** The app's number, as the callers read it. */
    public String getAppId() { return number; }
    public String getNumber() { return number; }
    public LocaleString getName() { return name; }
    public String getCloudId() { return cloudId; }
    public String getHomeNum() { return homeNum; }
    /** Forms have no id apart from their number here: the home form's number. */
    public String getHomeId() { return homeNum; }
    public String getCloudNum() { return cloudNum; }
    public String getOpenType() { return openType; }
    public String getImage() { return image; }
    public boolean isAllUserApp() { return allUserApp; }
    /** Visible unless the app says otherwise. */
    public boolean isVisible() { return visible; }
    /** "2" deployed, the default. */
    public String getDeployStatus() { return deployStatus; }
    public String getUserType() { return userType; }
    public List<AppMenuInfo> getMenus() { return menus; }
    /** The address of an app whose home is a web page (main form type "1"). */
    public String getHomeURL() { return homeURL; }
    /** "1": the app's home is a web page (homeurl), else a form (homenum). */
    public String getMainFormType() { return mainFormType; }
}
