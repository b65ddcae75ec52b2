// Host stand-in: an app's element of its metadata, read from its stored object (entity bos_devportal_bizapp).
package kd.bos.entity.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class AppElement {
    private final DynamicObject app;

    public AppElement(DynamicObject app) {
        this.app = app;
    }

    public String getId() { return String.valueOf(app.getPkValue()); }
    public String getImage() { return app.getString("image"); }
    public int getSeq() { return app.getInt("seq"); }
    public LocaleString getName() { return LocaleString.fromMap(app.getLocaleString("name")); }
    public LocaleString getDescription() { return LocaleString.fromMap(app.getLocaleString("description")); }
    public boolean getAllUserApp() { return app.getBoolean("alluserapp"); }
    public String getUserType() { return app.getString("usertype"); }
}
