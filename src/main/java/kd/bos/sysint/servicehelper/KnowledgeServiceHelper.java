package kd.bos.sysint.servicehelper;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.KDException;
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
        String base = System.getProperty(URL_KEY);
        if (base == null) {
            throw new KDException("知识库服务地址未配置：" + URL_KEY);
        }
        return HttpClientUtils.postjson(base + "/knowledge/search", null, JSON.toJSONString(params));
    }
}
