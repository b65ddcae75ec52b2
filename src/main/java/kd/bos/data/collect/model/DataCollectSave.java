package kd.bos.data.collect.model;

/**
 * 待发送的埋点数据，由DataCollect复制而来
 */
public class DataCollectSave extends DataCollect {
}
