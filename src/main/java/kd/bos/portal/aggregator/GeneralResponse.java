/*
 * Extension data reply: a key that identifies the data, and its payload.
 */
package kd.bos.portal.aggregator;

/**
 * 扩展数据的通用返回：数据标识与数据
 */
public interface GeneralResponse {

    String getKey();

    Object getPlayload();
}
