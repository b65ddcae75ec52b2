/*
 * Plugin contract that returns one piece of extension data for its scene.
 */
package kd.bos.portal.aggregator;

/**
 * 登录页扩展数据插件（扩展点名称即场景名称）
 */
public interface ApiAggregatePostProcessor {

    GeneralResponse getData();
}
