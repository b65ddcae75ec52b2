// Host stand-in: the host's common messages by code.
package kd.bos.base.utils.msg;

public class BaseMessage {
    public static String getMessage(String code) {
        switch (code) {
            case "M00029": return "This is the last match.";
            case "M00030": return "Nothing found.";
            default: return code;
        }
    }
}
