// Host stand-in: login data of the management centre: this environment is not a gray one.
package kd.bos.dc.mc;

public class LoginMCService {
    public static LoginMCService create() { return new LoginMCService(); }
    public boolean getGrayEnvironmentInfo() { return false; }
}
