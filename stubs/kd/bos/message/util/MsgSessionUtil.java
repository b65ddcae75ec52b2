// Host stand-in: the action a web socket message carries to the browser, as JSON.
package kd.bos.message.util;

import java.util.LinkedHashMap;
import java.util.Map;
import com.alibaba.fastjson.JSON;

public class MsgSessionUtil {
    public static String buildWebSocketAction(String action, Object data) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("action", action);
        msg.put("data", data);
        return JSON.toJSONString(msg);
    }
}
