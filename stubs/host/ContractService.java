// Host stand-in: the outside e-contract service behind host.StubServer (paths under /econtract).
// It keeps the apps, companies and seals it was given and answers each request from them:
// {code, msg, data}, code "0" on success.
package host;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

class ContractService {
    /** kdAppId -> {name, uuid}; userId -> company data with its kdAppId; signatureId -> seal. */
    private final Map<String, JSONObject> apps = new HashMap<>();
    private final Map<String, JSONObject> companies = new HashMap<>();
    private final Map<String, JSONObject> seals = new HashMap<>();

    void reset() {
        apps.clear();
        companies.clear();
        seals.clear();
    }

    synchronized String answer(String path, String body, String base) {
        JSONObject req = JSON.parseObject(body);
        switch (path) {
            case "/econtract/kdappid/apply": return apply(req.getString("name"));
            case "/econtract/company/register": return register(req, base);
            case "/econtract/seal/upload": return upload(req);
            default: return result("404", "no such service: " + path, null);
        }
    }

    private String apply(String name) {
        if (name == null || name.trim().isEmpty()) return result("1", "name is empty", null);
        if (apps.values().stream().anyMatch(a -> name.equals(a.getString("name")))) return result("103", "name is taken", null);
        String kdAppId = "KA" + (apps.size() + 1);
        JSONObject app = new JSONObject();
        app.put("name", name);
        app.put("uuid", UUID.nameUUIDFromBytes(kdAppId.getBytes(StandardCharsets.UTF_8)).toString());
        apps.put(kdAppId, app);
        JSONObject data = new JSONObject();
        data.put("kdAppId", kdAppId);
        data.put("uuid", app.getString("uuid"));
        return result("0", "", data);
    }

    /** The app that the request names, if its key is the one handed out. */
    private boolean known(JSONObject req) {
        JSONObject app = apps.get(req.getString("kdAppId"));
        return app != null && app.getString("uuid").equals(req.getString("key"));
    }

    private String register(JSONObject req, String base) {
        if (!known(req)) return result("101", "unknown kdAppId or key", null);
        JSONObject company = req.getJSONObject("data");
        if (company == null || company.getString("icCode") == null) return result("1", "icCode is empty", null);
        String userId = companies.entrySet().stream()
                .filter(c -> c.getValue().getString("icCode").equals(company.getString("icCode"))).map(Map.Entry::getKey)
                .findFirst().orElse("CU" + (companies.size() + 1));
        company.put("kdAppId", req.getString("kdAppId"));
        companies.put(userId, company);
        JSONObject data = new JSONObject();
        data.put("userId", userId);
        data.put("url", base + "/econtract/auth/" + userId);
        return result("0", "", data);
    }

    private String upload(JSONObject req) {
        if (!known(req)) return result("101", "unknown kdAppId or key", null);
        JSONObject data = req.getJSONObject("data");
        String userId = data == null ? null : data.getString("userId");
        JSONObject company = companies.get(userId);
        if (company == null || !req.getString("kdAppId").equals(company.getString("kdAppId"))) {
            return result("1044", "seal refused", "company " + userId + " is not registered");
        }
        String sealPath = req.getString("sealPath");
        if (sealPath == null || sealPath.trim().isEmpty()) return result("1044", "seal refused", "no seal image");
        String signatureId = data.getString("signatureid");
        if (signatureId == null || !seals.containsKey(signatureId)) signatureId = "SIG" + (seals.size() + 1);
        JSONObject seal = new JSONObject();
        seal.put("userId", userId);
        seal.put("sealPath", sealPath);
        seals.put(signatureId, seal);
        JSONObject answer = new JSONObject();
        answer.put("signatureId", signatureId);
        return result("0", "", answer);
    }

    private static String result(String code, String msg, Object data) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", data);
        return r.toJSONString();
    }
}
