/*
 * Fixed zoom-bar settings for a line chart: a slider with start 0 and end 100, which shows the
 * whole series.
 */
package kd.bos.smc.user.service;

/**
 * 折线图的区域缩放条，默认展示全部
 */
public class DataZoom {

    private String type = "slider";

    private int start = 0;

    private int end = 100;

    public String getType() {
        return type;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
