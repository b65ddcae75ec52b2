/*
 * Asks the ais service through the BOS dispatch helper whether natural-language search is usable,
 * then hides one of two flex containers after binding. If the service is usable,
 * "nlp_searching_ctrl_flex_d" is hidden; if it is unusable or the call fails,
 * "nlp_searching_ctrl_flex_u" is hidden.
 */
package kd.bos.portal.pluginnew;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * <p>
 * Title: HomePageNLPSearchShowPlugin
 * </p>
 *
 * <p>
 * Description: 工作台自然语言检索服务显示插件
 * </p>
 *
 */
public class HomePageNLPSearchShowPlugin extends AbstractFormPlugin {

    protected static Log logger = LogFactory.getLog(HomePageNLPSearchShowPlugin.class);

    @Override
    public void afterBindData(EventObject e) {

        try {
            // 如果返回result为空，则判定为没有开启ais服务
            Object resultObj = DispatchServiceHelper.invokeBOSService("ais", "AisEntityService", "validAisUsable",
                    new Object[0]);
            // The result is expected to be a JSON string; a null result leads to the res == null
            // branch below.
            JSONObject res = JSONObject.parseObject((String) resultObj);
            // Only an explicit false counts as unusable; a missing usableFlag leaves the search
            // shown.
            if (Objects.isNull(res) || Boolean.FALSE.equals(res.get("usableFlag"))) {
                // 未开启ais服务，则隐藏搜索框
                getView().setVisible(Boolean.FALSE, "nlp_searching_ctrl_flex_u");
                String errorMsg = res == null ? "res is null" : (String)res.get("errorMsg");
                logger.info("HomePageNLPSearchShowPlugin afterBindData errorMsg = {}", errorMsg);
                return;
            }

            // 开启服务使用-原样显示
            getView().setVisible(Boolean.FALSE, "nlp_searching_ctrl_flex_d");
        } catch (Throwable error) {

            // Any Throwable, including a failed cast, is treated as unusable, so the page still
            // loads.
            logger.error("HomePageNLPSearchShowPlugin afterBindData error ", error);
            // 处理异常情况，说明这个功能不可用，直接隐藏搜索框
            getView().setVisible(Boolean.FALSE, "nlp_searching_ctrl_flex_u");
        }
    }
}
