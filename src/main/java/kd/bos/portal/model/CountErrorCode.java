package kd.bos.portal.model;

/**
 * 单据统计的错误码
 */
public enum CountErrorCode {
    /**
     * 过滤方案已删除
     */
    SCHEMEDELETE
}
