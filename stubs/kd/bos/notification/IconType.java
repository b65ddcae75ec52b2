// Host stand-in: the icon of a notification.
package kd.bos.notification;

public enum IconType {
    Info
}
