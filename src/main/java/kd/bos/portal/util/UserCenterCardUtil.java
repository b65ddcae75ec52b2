/*
 * Passes a card type straight to the user-centre message service and returns its message map
 * unchanged, so the map's layout is whatever that service returns.
 */
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.usercenter.UserCenterMessageService;

/**
 * 用户中心卡片：从云端用户中心取某类卡片的消息列表
 */
public class UserCenterCardUtil {

    private UserCenterCardUtil() {
    }

    /**
     * @return {errcode, data:{list:[{title, image, url:{value}, sendTime}]}}
     */
    public static Map<String, Object> getUsercenterMsgList(String cardType) {
        return UserCenterMessageService.getMessageList(cardType);
    }
}
