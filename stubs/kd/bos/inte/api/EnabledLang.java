// Host stand-in: an enabled language: its number, name and whether it is the default one.
package kd.bos.inte.api;

public class EnabledLang {
    private final String number;
    private final String name;
    private boolean isDefault;

    public EnabledLang(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public EnabledLang(String number, String name, boolean isDefault) {
        this(number, name);
        this.isDefault = isDefault;
    }

    public String getNumber() { return number; }
    public String getName() { return name; }
    public boolean getIsDefault() { return isDefault; }
}
