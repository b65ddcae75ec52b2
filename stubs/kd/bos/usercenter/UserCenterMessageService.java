// Host stand-in: the cloud user centre's messages, outside this project. Its messages are the stored
// objects of entity bos_usercenter_msg (cardtype, title, image, url, sendtime "yyyy-MM-dd HH:mm:ss").
package kd.bos.usercenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class UserCenterMessageService {
    /** {errcode, data:{list:[{title, image, url:{value}, sendTime}]}}; a card without a type is refused. */
    public static Map<String, Object> getMessageList(String cardType) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (cardType == null || cardType.isEmpty()) {
            answer.put("errcode", 400);
            answer.put("errmsg", "cardType is required");
            return answer;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (DynamicObject msg : ORM.create().load("bos_usercenter_msg", new QFilter[]{new QFilter("cardtype", "=", cardType)}, null, -1)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("title", msg.getString("title"));
            item.put("image", msg.getString("image"));
            Map<String, Object> url = new LinkedHashMap<>();
            url.put("value", msg.getString("url"));
            item.put("url", url);
            item.put("sendTime", msg.getString("sendtime"));
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        answer.put("errcode", 200);
        answer.put("data", data);
        return answer;
    }
}
