/*
 * Maps the divisors 1000, 10000, 1000000 and 100000000 to localized unit names. getName scans the
 * four units and returns the name of the one whose divisor matches.
 */
package kd.bos.portal.model;

/**
 * 汇总值的显示单位，以除数标识
 */
public enum UnitEnum {
    THOUSAND(1000, new MultiLangEnumBridge("千", "UnitEnum_0", Constants.BOS_PORTAL_PLUGIN)),
    TEN_THOUSAND(10000, new MultiLangEnumBridge("万", "UnitEnum_1", Constants.BOS_PORTAL_PLUGIN)),
    MILLION(1000000, new MultiLangEnumBridge("百万", "UnitEnum_2", Constants.BOS_PORTAL_PLUGIN)),
    HUNDRED_MILLION(100000000, new MultiLangEnumBridge("亿", "UnitEnum_3", Constants.BOS_PORTAL_PLUGIN));

    private final int divisor;
    private final MultiLangEnumBridge bridge;

    UnitEnum(int divisor, MultiLangEnumBridge bridge) {
        this.divisor = divisor;
        this.bridge = bridge;
    }

    /**
     * 除数对应的单位名称，无对应单位时为空串
     */
    public static String getName(Integer divisor) {
        for (UnitEnum unit : values()) {
            // The null check guards the unboxing in the comparison; a null or unlisted divisor
            // such as 100 falls through to the empty string.
            if (divisor != null && unit.divisor == divisor) {
                return unit.bridge.loadKDString();
            }
        }
        return "";
    }

    /**
     * A nested holder lets the enum constants, which must come first, use the resource group
     * without a forward reference to a field declared later.
     */
    private static class Constants {
        private static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";
    }
}
