// Host stand-in: app metadata by app id, from the stored apps (entity bos_devportal_bizapp); null
// for an app that is not stored.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.ORM;

public class AppMetaServiceHelper {
    public static AppMetadata loadAppMetadataById(String appId, boolean withExtension) {
        DynamicObject app = ORM.create().loadSingle(appId, "bos_devportal_bizapp");
        return app == null ? null : new AppMetadata(app);
    }
}
