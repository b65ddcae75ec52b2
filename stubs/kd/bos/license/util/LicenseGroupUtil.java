// Host stand-in: licence groups; none is licensed.
package kd.bos.license.util;

import java.util.HashMap;
import java.util.Map;

public class LicenseGroupUtil {
    public static Map<String, Object> getLicenseGroupV2(Object filter) { return new HashMap<>(); }
}
