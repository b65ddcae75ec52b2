// Host stand-in: licence answers. The licence server can't be had, so every answer refuses:
// no edition, no products, no licensed apps, no licences in any group.
package kd.bos.servicehelper.license;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LicenseServiceHelper {
    public static int getModeType() { return 0; }
    public static Set<String> getAvailableApps() { return new HashSet<>(); }
    public static Map<String, String> getProductInfo() { return new HashMap<>(); }
    public static List<Map<String, String>> getProductInfos() { return new ArrayList<>(); }
    public static String getProductVersion() { return null; }
    public static String getPubTenantType() { return null; }
    public static int getTotalNumber(String groupId) { return 0; }
}
