// Host stand-in: permission constants: the admin role of the three-admin strategy.
package kd.bos.permission.constant;

public class PermApiConst {
    public static final Long THREE_STRATEGY_1_ADMIN_ENTRYID = 1L;
}
