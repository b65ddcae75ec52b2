// Host stand-in: the client credentials of the cloud service (none here).
package kd.bos.license;

public class NextCloud {
    public static final String CLIENT_ID = "";
    public static final String CLIENT_SECRET = "";
    public static final String CLOUD_URL = "";
}
