/*
 * Immutable result of a bill count; the count, the millisecond timestamp and the error code are
 * all held as Strings, exactly as passed in.
 */
package kd.bos.portal.model;

/**
 * 单据统计结果：数值(或提示文本)、统计时间戳(毫秒)与错误码
 */
public class CountRst {

    private final String count;
    private final String timeStamp;
    private final String errorCode;

    public CountRst(String count, String timeStamp, String errorCode) {
        this.count = count;
        this.timeStamp = timeStamp;
        this.errorCode = errorCode;
    }

    public String getCount() {
        return count;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
