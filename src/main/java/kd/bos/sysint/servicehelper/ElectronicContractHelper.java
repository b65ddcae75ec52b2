/*
 * Posts JSON requests to an electronic-contract service and returns the raw response text for
 * callers to parse. The base URL comes from a JVM system property. Each public method builds a
 * body map and sends it through the one private post, which turns a missing URL or an I/O failure
 * into a KDException.
 */
package kd.bos.sysint.servicehelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.KDException;
import kd.bos.util.HttpClientUtils;

/**
 * 电子合同服务：商户申请、企业注册、上传签章。
 * 服务地址取自系统参数sysint.econtract.url，返回json：{code, msg, data}
 */
public class ElectronicContractHelper {

    private static final String URL_KEY = "sysint.econtract.url";

    private ElectronicContractHelper() {
    }

    private static String post(String path, Map<String, Object> body) {
        // The property is read on every call, so a changed value takes effect on the next request.
        String base = System.getProperty(URL_KEY);
        if (base == null) {
            throw new KDException("电子合同服务地址未配置：" + URL_KEY);
        }
        try {
            // The path is appended to the base URL as given, so the property must not end with a
            // slash if double slashes matter.
            return HttpClientUtils.postjson(base + path, null, JSON.toJSONString(body));
        } catch (IOException e) {
            throw new KDException(e.getMessage());
        }
    }

    /**
     * 商户申请，返回data中的kdAppId与uuid
     */
    public static String applyKdappid(String name) {
        Map<String, Object> body = new HashMap<>(2);
        body.put("name", name);
        // Returns the whole response body; the caller has to read kdAppId and uuid from its data
        // part.
        return post("/kdappid/apply", body);
    }

    /**
     * 企业注册，返回data中的userId与认证地址url
     */
    public static String companyRegister(String kdappid, String key, Map<String, String> data) {
        Map<String, Object> body = new HashMap<>(4);
        body.put("kdAppId", kdappid);
        body.put("key", key);
        body.put("data", data);
        // The nested data map is sent as a JSON object inside the body.
        return post("/company/register", body);
    }

    /**
     * 上传签章图片，返回data中的签章id
     */
    public static String uploadSeal(String kdappid, String key, Map<String, String> data, String sealPath) {
        Map<String, Object> body = new HashMap<>(4);
        body.put("kdAppId", kdappid);
        body.put("key", key);
        body.put("data", data);
        body.put("sealPath", sealPath);
        // sealPath travels as a plain string field next to the shared kdAppId, key and data
        // fields.
        return post("/seal/upload", body);
    }
}
