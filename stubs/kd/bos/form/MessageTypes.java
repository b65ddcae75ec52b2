// Host stand-in: the kinds of message box.
package kd.bos.form;

public enum MessageTypes {
    Default
}
