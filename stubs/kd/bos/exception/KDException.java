// Host stand-in: the host's runtime exception.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(String message) { super(message); }
    public KDException(ErrorCode code, Object... args) { super(code.getMessage()); }
    public KDException(Throwable cause, ErrorCode code, Object... args) { super(code.getMessage(), cause); }
}
