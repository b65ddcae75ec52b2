// Host stand-in: the host's runtime exception.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private Object[] args;
    private ErrorCode errorCode;

    public KDException(String message) { super(message); }
    public KDException(ErrorCode code, Object... args) {
        super(code.getMessage());
        this.args = args;
        this.errorCode = code;
    }

    public ErrorCode getErrorCode() { return errorCode; }

    public Object[] getArgs() { return args; }

    public String getStackTraceMessage() {
        java.io.StringWriter w = new java.io.StringWriter();
        printStackTrace(new java.io.PrintWriter(w));
        return w.toString();
    }
    /**
     * Drops the code here, so getErrorCode gives null; the host keeps it.
     */
    public KDException(Throwable cause, ErrorCode code, Object... args) { super(code.getMessage(), cause); }
}
