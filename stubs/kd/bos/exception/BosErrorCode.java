// Host stand-in: the platform's error codes that the code compares with.
package kd.bos.exception;

public class BosErrorCode {
    /** A form's metadata was not found. */
    public static final ErrorCode metaNotFound = new ErrorCode("bos.metaNotFound", "metadata not found");
}
