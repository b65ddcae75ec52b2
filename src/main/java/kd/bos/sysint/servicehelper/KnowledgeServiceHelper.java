/*
 * Calls the knowledge service at a base URL read from a JVM system property, posting
 * KnowledgeSearchParams as JSON and returning the response text. knowledgeSearch lets an
 * IOException reach the caller, while getKnowledgeSpecial wraps it in a KDException. Both fail
 * with a KDException when the property is missing.
 */
package kd.bos.sysint.servicehelper;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.KDException;
import kd.bos.portal.service.VersionService;
import kd.bos.sysint.servicehelper.dto.KnowledgeSearchParams;
import kd.bos.util.HttpClientUtils;

/**
 * 知识库服务：按参数搜索知识文章。
 * 服务地址取自系统参数sysint.knowledge.url，返回json：{totalPages, moreUrl, content[{title, description, entity-type, entityUrl}]}
 */
public class KnowledgeServiceHelper {

    private static final String URL_KEY = "sysint.knowledge.url";

    private KnowledgeServiceHelper() {
    }

    public static String knowledgeSearch(KnowledgeSearchParams params) throws IOException {
        return post("/knowledge/search", params);
    }

    /**
     * 业务特性知识图谱，返回json：{errorCode, data{content[{title, entityUrl}]}}
     */
    public static String getKnowledgeSpecial(KnowledgeSearchParams params) {
        try {
            return post("/knowledge/special", params);
        } catch (IOException e) {
            throw new KDException("知识库服务调用失败：" + e.getMessage());
        }
    }

    /**
     * 知识库中本产品的产品线ID：只装了一个产品版本时为29，否则为2(与知识图谱链接的productLineId一致)
     */
    public static int getProductId() {
        // Fewer than two installed versions, zero included, yields 29.
        return VersionService.getVersionCount() < 2 ? 29 : 2;
    }

    /**
     * 知识库服务地址
     */
    public static String getServerUrl() {
        // PortalAppFeaturesCache builds its feature URL from this too, so a missing property
        // surfaces there as a KDException.
        String base = System.getProperty(URL_KEY);
        if (base == null) {
            throw new KDException("知识库服务地址未配置：" + URL_KEY);
        }
        return base;
    }

    private static String post(String path, KnowledgeSearchParams params) throws IOException {
        // Serialises the params object through its getters, so location is included once it has
        // been set.
        return HttpClientUtils.postjson(getServerUrl() + path, null, JSON.toJSONString(params));
    }
}
