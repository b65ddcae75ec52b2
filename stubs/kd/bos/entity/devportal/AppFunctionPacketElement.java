// Host stand-in: a function group of an app (a row of the app's "functionpackets" entry).
package kd.bos.entity.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class AppFunctionPacketElement {
    private final DynamicObject row;

    public AppFunctionPacketElement(DynamicObject row) {
        this.row = row;
    }

    public String getId() { return row.getString("id"); }
    public String getNumber() { return row.getString("number"); }
    public LocaleString getName() { return (LocaleString) row.getLocaleString("name"); }
}
