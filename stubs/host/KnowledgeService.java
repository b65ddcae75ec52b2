// Host stand-in: the outside knowledge base behind host.StubServer (paths under /knowledge). It holds
// the entries that it publishes at /knowledge/articles (the runner's `serve /knowledge/articles [...]`:
// {title, description, entity-type (Question, Article, Course, Special), entityUrl, domain, module,
// bizentity, label}) and answers each request by searching them: a search (/knowledge/search) pages
// the entries that match, the business-feature graph of a page (/knowledge/special) gives its
// Special entries.
package host;

import java.util.List;
import java.util.stream.Collectors;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class KnowledgeService {
    private static final String SPECIAL = "Special";

    String answer(String path, String body, String articles, String base) {
        JSONObject req = JSON.parseObject(body);
        JSONArray held = articles == null || articles.trim().isEmpty() ? new JSONArray() : JSON.parseArray(articles);
        List<JSONObject> found = held.stream().map(o -> (JSONObject) o).filter(a -> matches(a, req)).collect(Collectors.toList());
        JSONObject answer = new JSONObject();
        if ("/knowledge/special".equals(path)) {
            JSONObject data = new JSONObject();
            data.put("content", found.stream().filter(a -> SPECIAL.equals(a.getString("entity-type"))).collect(Collectors.toList()));
            answer.put("errorCode", 0);
            answer.put("data", data);
            return answer.toJSONString();
        }
        if (!"/knowledge/search".equals(path)) return "";
        found.removeIf(a -> SPECIAL.equals(a.getString("entity-type")));
        int pageSize = Math.max(1, req.getIntValue("pageSize"));
        int from = Math.max(0, req.getIntValue("page") - 1) * pageSize;
        answer.put("totalPages", (found.size() + pageSize - 1) / pageSize);
        answer.put("moreUrl", found.isEmpty() ? "" : base + "/knowledge/list");
        answer.put("content", found.subList(Math.min(from, found.size()), Math.min(from + pageSize, found.size())));
        return answer.toJSONString();
    }

    /** The fields that the request restricts to (restrictIn) and gives, its type and label, and its text in the title or description. */
    private static boolean matches(JSONObject a, JSONObject req) {
        for (String field : req.getString("restrictIn") == null ? new String[0] : req.getString("restrictIn").split(",")) {
            if (!same(req.getString(field.trim()), a.getString(field.trim()))) return false;
        }
        if (!same(req.getString("type"), a.getString("entity-type")) || !same(req.getString("label"), a.getString("label"))) return false;
        String text = req.getString("content");
        return text == null || text.trim().isEmpty() || (a.getString("title") + " " + a.getString("description")).toLowerCase().contains(text.trim().toLowerCase());
    }

    private static boolean same(String wanted, String value) {
        return wanted == null || wanted.trim().isEmpty() || wanted.equals(value);
    }
}
