/*
 * Ways a bill-count card aggregates: by counting rows or by summing values.
 */
package kd.bos.portal.model;

/**
 * 单据统计卡片的统计方式：计数、汇总
 */
public enum CardCountType {
    COUNT,
    SUM
}
