/*
 * Immutable size and config of a card added to the home page; w and h are stored as given, with no
 * range check.
 */
package kd.bos.portal.model;

/**
 * 动态添加到首页的卡片：宽、高与卡片配置
 */
public class CardInfo {

    private final int w;
    private final int h;
    private final Object config;

    public CardInfo(int w, int h, Object config) {
        this.w = w;
        this.h = h;
        this.config = config;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public Object getConfig() {
        return config;
    }
}
