// Host stand-in: login data of the management centre: this environment is not a gray one. The centre
// keeps each tenant's login data by key as it is given (printed as it is sent), and hears the files
// that it is to copy to the tenant's web clients.
package kd.bos.dc.mc;

import java.util.HashMap;
import java.util.Map;
import kd.bos.mc.webclient.WebClientFiles;

public class LoginMCService {
    private static final Map<String, String> DATA = new HashMap<>();

    public static LoginMCService create() { return new LoginMCService(); }
    public boolean getGrayEnvironmentInfo() { return false; }

    /** A new run of the host starts with a centre that holds nothing. */
    public static void reset() { DATA.clear(); }

    public String getTenantData(String tenantId, String key) { return DATA.get(tenantId + "/" + key); }

    public void saveTenantData(String tenantId, String key, String value) {
        DATA.put(tenantId + "/" + key, value);
        host.Host.print("sent: mc " + key + " = " + value);
    }

    public void setWebClientFiles(WebClientFiles files) {
        host.Host.print("sent: mc files " + files.getKeys() + " " + com.alibaba.fastjson.JSON.toJSONString(files.getFiles()));
    }
}
