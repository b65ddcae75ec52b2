/*
 * Holds the 24 hourly axis labels, filled once in a static block when the class loads.
 */
package kd.bos.smc.user;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线用户常量
 */
public class OnlineUserConts {

    /**
     * 按小时的横坐标：0:00 到 23:00
     */
    public static final List<String> X_NUMBER = new ArrayList<>(24);

    static {
        // Hours carry no zero padding, so hour 9 is labelled "9:00".
        for (int i = 0; i < 24; i++) {
            X_NUMBER.add(i + ":00");
        }
    }

    private OnlineUserConts() {
    }
}
