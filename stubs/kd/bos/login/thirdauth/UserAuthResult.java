// Host stand-in: the answer of a login check.
package kd.bos.login.thirdauth;

public class UserAuthResult {
    private final boolean success;

    public UserAuthResult(boolean success) {
        this.success = success;
    }

    public boolean isSucess() { return success; }
}
