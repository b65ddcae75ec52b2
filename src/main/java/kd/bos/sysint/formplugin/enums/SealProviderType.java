package kd.bos.sysint.formplugin.enums;

/**
 * The providers of electronic seals, by the type code that a contract subject holds in its
 * "signprovider" field. No provider is named anywhere yet, so the list is empty and a code is shown
 * as it is.
 */
public enum SealProviderType {
    ;

    private final String type;
    private final String name;

    SealProviderType(String type, String name) {
        this.type = type;
        this.name = name;
    }

    /** The provider's name for a type code; the code itself when no provider has it. */
    public static String getNameByType(String type) {
        for (SealProviderType provider : values()) {
            if (provider.type.equals(type)) {
                return provider.name;
            }
        }
        return type;
    }
}
