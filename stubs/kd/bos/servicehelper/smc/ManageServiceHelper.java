// Host stand-in: app management: the ids of the apps whose "enable" is off (entity bos_devportal_bizapp).
package kd.bos.servicehelper.smc;

import java.util.Set;
import java.util.stream.Collectors;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class ManageServiceHelper {
    public static Set<String> getDisabledAppIds() {
        return ORM.create().load("bos_devportal_bizapp", new QFilter[]{new QFilter("enable", "=", "0")}, null, -1)
                .stream().map(d -> String.valueOf(d.getPkValue())).collect(Collectors.toSet());
    }
}
