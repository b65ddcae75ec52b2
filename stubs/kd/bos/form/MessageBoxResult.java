// Host stand-in: the button a person pressed; OK answers Yes.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel;

    public int getValue() { return ordinal(); }
}
