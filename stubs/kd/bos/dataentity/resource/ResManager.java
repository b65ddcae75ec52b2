// Host stand-in: resource texts; returns the given text, formatted with its arguments.
package kd.bos.dataentity.resource;

public class ResManager {
    /** The text as a multi-language text (its Chinese text, which every language falls back to). */
    public static kd.bos.dataentity.entity.LocaleString getLocaleString(String text, String resKey, String project) {
        return new kd.bos.dataentity.entity.LocaleString("zh_CN", text);
    }

    public static String loadKDString(String text, String resKey, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        try {
            return String.format(text, args);
        } catch (java.util.IllegalFormatException e) {
            return java.text.MessageFormat.format(text, args);
        }
    }
}
