// Host stand-in: a business rule failure shown to the user.
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) { super(message); }
    public KDBizException(ErrorCode code, Object... args) { super(code, args); }
}
