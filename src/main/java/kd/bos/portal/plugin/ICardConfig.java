/*
 * Implemented by card-settings form plugins to hand back their configuration as JSON.
 */
package kd.bos.portal.plugin;

import com.alibaba.fastjson.JSONObject;

/**
 * 卡片参数配置页面的插件实现此接口，新增个人卡片发布时读取其配置
 */
public interface ICardConfig {

    JSONObject getCardConfigInfo();
}
