// Host stand-in: the host's common messages by code.
package kd.bos.base.utils.msg;

public class BaseMessage {
    public static String getMessage(String code) {
        switch (code) {
            case "M00029": return "Nothing found.";
            case "M00030": return "Enter the text to search for.";
            default: return code;
        }
    }
}
