// Host stand-in: the enabled languages: the stored inte_language objects (number, name, isdefault).
package kd.bos.servicehelper.inte;

import java.util.List;
import java.util.stream.Collectors;
import kd.bos.inte.api.EnabledLang;
import kd.bos.orm.ORM;

public class InteServiceHelper {
    public static List<EnabledLang> getEnabledLang() {
        return ORM.create().load("inte_language", null, null, -1).stream()
                .map(d -> new EnabledLang(d.getString("number"), d.getString("name"), d.getBoolean("isdefault"))).collect(Collectors.toList());
    }
}
