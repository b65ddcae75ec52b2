// Host stand-in: an app's metadata, read from its stored object (entity bos_devportal_bizapp): its
// function groups are the rows of its "functionpackets" entry.
package kd.bos.metadata.devportal;

import java.util.List;
import java.util.stream.Collectors;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.devportal.AppFunctionPacketElement;

public class AppMetadata {
    private final DynamicObject app;

    public AppMetadata(DynamicObject app) {
        this.app = app;
    }

    public kd.bos.entity.devportal.AppElement getAppElement() {
        return new kd.bos.entity.devportal.AppElement(app);
    }

    /** The id of the app's cloud. */
    public String getBizCloudID() {
        return app.getString("bizcloud.id");
    }

    public List<AppFunctionPacketElement> getAppFunctionPackets() {
        return app.getDynamicObjectCollection("functionpackets").stream().map(AppFunctionPacketElement::new).collect(Collectors.toList());
    }
}
