// Host stand-in: the cloud user centre, a sign-in service that is not rebuilt here: it gives no
// answer (an empty map) to any request.
package kd.bos.sec.user.service;

import java.util.HashMap;
import java.util.Map;

public class UserAuthCenterHelper {
    public static Map<String, Object> getUserCenterAccessToken(String clientId, String secret, String uid, String prodInstCode, String host) {
        return new HashMap<>();
    }

    public static Map<String, Object> getAuthCodeInfo(String accessToken, String host, String clientId, String uid, String redirectUri) {
        return new HashMap<>();
    }
}
