// Host stand-in: a notification: title, content, buttons and the plugin that handles its clicks.
package kd.bos.notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationBody {
    private String appId;
    private String title;
    private String notificationId;
    private String content;
    private String iconType;
    private String clickClassName;
    private final List<ButtonInfo> buttons = new ArrayList<>();

    public void setAppId(String appId) { this.appId = appId; }
    public void setTitle(String title) { this.title = title; }
    public void setNotificationId(String notificationId) { this.notificationId = notificationId; }
    public void setContent(String content) { this.content = content; }
    public void setIconType(String iconType) { this.iconType = iconType; }
    public void setClickClassName(String clickClassName) { this.clickClassName = clickClassName; }
    public void addButtonInfo(ButtonInfo button) { buttons.add(button); }

    @Override public String toString() {
        return title + ": " + content + " " + buttons + " (" + clickClassName + ")";
    }

    /** Host stand-in: a button of a notification. */
    public static class ButtonInfo {
        private String key;
        private String text;

        public void setKey(String key) { this.key = key; }
        public void setText(String text) { this.text = text; }

        @Override public String toString() { return key + ":" + text; }
    }
}
