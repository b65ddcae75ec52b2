// Host stand-in: the kinds of a message box.
package kd.bos.form;

public enum MessageTypes {
    Default,
    ComingSoon
}
