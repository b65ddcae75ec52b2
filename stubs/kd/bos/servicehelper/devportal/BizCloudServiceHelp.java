// Host stand-in: the clouds of the developer portal, from the store (entity bos_devportal_bizcloud).
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;

public class BizCloudServiceHelp {
    /** Every cloud as a row: id, number, name, in the order of their seq. */
    public static DynamicObjectCollection getAllBizClouds() {
        return ORM.create().query("bos_devportal_bizcloud", "id,number,name", null, "seq", -1);
    }
}
