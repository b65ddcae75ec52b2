/*
 * Sample post-login hook for third-party apps. It returns a result map with success false, error
 * code 306 and a message, and allows temporary login unless a tenant property is set.
 */
package kd.bos.portal.demo;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.login.service.IThirdAppExtService;
import kd.bos.login.utils.StringUtils;
import kd.bos.login.utils.SystemPropertyUtils;

/**
 * 第三方应用登入后，返回
 */
public class ThirdAppDemo implements IThirdAppExtService {

    @Override
    public Map<String, Object> afterLoginApps(Long userId, String appType, String entryRole) {

        HashMap<String, Object> map = new HashMap<>(4);

        map.put("temporaryLogin", true);//允许临时登录
        map.put("success", false);//保持为false
        map.put("errorcode", 306);//错误码
        map.put("errormsg", "允许你直接登录-哦哦哦哦哦");//返回错误信息

        // The property is read for the current request's tenant. Any non-empty value flips
        // temporaryLogin to false and replaces the message, while success and errorcode keep the
        // values set above.
        String proptyByTenant = SystemPropertyUtils.getProptyByTenant("third.app.after.login", RequestContext.get().getTenantId());
        if(StringUtils.isNotEmpty(proptyByTenant)){
            //如果配置了就不允许登录
            map.put("temporaryLogin", false);//不允许临时登录
            map.put("errormsg", "不允许你登录，再见");//返回错误信息
        }



        return map;
    }
}
