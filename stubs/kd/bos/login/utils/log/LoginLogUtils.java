// Host stand-in: the login log; each confirmation entry is printed.
package kd.bos.login.utils.log;

public class LoginLogUtils {
    public static void addAuthOpLog(String sessionId, OperateConfirmLog log) {
        host.Host.print("log: confirm " + log.getFormNumber() + " " + log.getVerifyOperate() + " mode " + log.getVerifyMode()
                + " user " + log.getOpUser() + " session " + sessionId + " " + log.getOpResult());
    }
}
