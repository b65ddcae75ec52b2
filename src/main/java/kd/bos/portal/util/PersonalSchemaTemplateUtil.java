/*
 * Converts between the grouped app list shown in the portal and a scheme XML.
 * getPersonalSchemaInfo turns the JSON list into clouds and apps with positions; buildDiffXml
 * writes a saved scheme, optionally adding runtime apps as hidden;
 * changePersonalSchemaInfoToJsonArray reads such XML back into positions and a hidden set and
 * reorders a full app list with them. Both directions use items to flatten the groups.
 */
package kd.bos.portal.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.portal.model.PersonalSchemaAppInfo;
import kd.bos.portal.model.PersonalSchemaCloudInfo;
import kd.bos.portal.model.PersonalSchemaInfo;

/**
 * 个性化应用方案模板：应用列表（每组为领域云及其应用）与方案xml之间的转换。
 * 方案xml按顺序记录领域云和应用，实时方案中有而保存方案中没有的应用记为隐藏。
 */
public class PersonalSchemaTemplateUtil {

    /**
     * Any non-null value under this key marks an entry as a cloud rather than an app.
     */
    private static final String ISCLOUD = "iscloud";

    /**
     * 应用列表json转为方案
     */
    public PersonalSchemaInfo getPersonalSchemaInfo(String appsJson) {
        PersonalSchemaInfo info = new PersonalSchemaInfo();
        JSONArray apps = JSONArray.parseArray(appsJson);
        Map<String, PersonalSchemaCloudInfo> clouds = new LinkedHashMap<>();
        // A null parse result returns an empty scheme.
        if (apps == null) {
            return info;
        }
        for (JSONObject item : items(apps)) {
            if (item.get(ISCLOUD) != null) {
                PersonalSchemaCloudInfo cloud = new PersonalSchemaCloudInfo();
                cloud.setCloudId(item.getString("id"));
                cloud.setCloudName(item.getString("name"));
                // Positions count from 0 in order of appearance, so the third cloud gets seq 2.
                cloud.setSeq((short) clouds.size());
                clouds.put(cloud.getCloudId(), cloud);
                continue;
            }
            // An app whose cloud has not appeared earlier in the list is skipped, so a cloud entry
            // must come before its apps.
            PersonalSchemaCloudInfo cloud = clouds.get(item.getString("cloudid"));
            if (cloud == null) {
                continue;
            }
            PersonalSchemaAppInfo app = new PersonalSchemaAppInfo();
            app.setAppId(item.getString("id"));
            app.setAppName(item.getString("name"));
            // App positions restart at 0 within each cloud.
            app.setSeq((short) cloud.getAppInfoList().size());
            cloud.getAppInfoList().add(app);
        }
        info.getCloudInfoList().addAll(clouds.values());
        return info;
    }

    /**
     * 应用列表中的领域云与应用，按顺序
     */
    private List<JSONObject> items(JSONArray apps) {
        List<JSONObject> items = new ArrayList<>();
        for (Object group : apps) {
            // Each group must be a JSONArray of JSONObjects; anything else fails the cast.
            for (Object item : (JSONArray) group) {
                items.add((JSONObject) item);
            }
        }
        return items;
    }

    /**
     * 生成方案xml：保存方案的顺序，及实时方案中被去掉（隐藏）的应用
     */
    public String buildDiffXml(PersonalSchemaInfo saveInfo, PersonalSchemaInfo runtimeInfo, boolean withHidden) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("schema");
            doc.appendChild(root);
            // Ids of all saved apps, checked below so a saved app is never also written as hidden.
            Set<String> savedAppIds = new HashSet<>();
            Map<String, Element> cloudElements = new HashMap<>();
            for (PersonalSchemaCloudInfo cloud : saveInfo.getCloudInfoList()) {
                Element cloudElement = doc.createElement("cloud");
                cloudElement.setAttribute("id", cloud.getCloudId());
                cloudElement.setAttribute("seq", String.valueOf(cloud.getSeq()));
                root.appendChild(cloudElement);
                cloudElements.put(cloud.getCloudId(), cloudElement);
                for (PersonalSchemaAppInfo app : cloud.getAppInfoList()) {
                    savedAppIds.add(app.getAppId());
                    cloudElement.appendChild(appElement(doc, app.getAppId(), app.getSeq(), false));
                }
            }
            // Runtime clouds absent from the save get a hidden element with no seq, and runtime
            // apps not saved anywhere are added hidden. Example: saved {c1:[a1]}, runtime
            // {c1:[a1,a2], c2:[b1]} gives c1 with a1 and hidden a2, then hidden c2 with hidden b1.
            if (withHidden && runtimeInfo != null) {
                for (PersonalSchemaCloudInfo cloud : runtimeInfo.getCloudInfoList()) {
                    Element cloudElement = cloudElements.get(cloud.getCloudId());
                    if (cloudElement == null) {
                        cloudElement = doc.createElement("cloud");
                        cloudElement.setAttribute("id", cloud.getCloudId());
                        cloudElement.setAttribute("hidden", "true");
                        root.appendChild(cloudElement);
                    }
                    for (PersonalSchemaAppInfo app : cloud.getAppInfoList()) {
                        if (!savedAppIds.contains(app.getAppId())) {
                            cloudElement.appendChild(appElement(doc, app.getAppId(), app.getSeq(), true));
                        }
                    }
                }
            }
            StringWriter writer = new StringWriter();
            javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.STANDALONE, "no");
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            // The transformer's declaration is swapped for a fixed version 1.0, UTF-8 one with no
            // standalone attribute.
            return writer.toString().replaceFirst("^<\\?xml[^>]*\\?>", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        } catch (Exception e) {
            // Any XML failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private Element appElement(Document doc, String appId, short seq, boolean hidden) {
        Element element = doc.createElement("app");
        element.setAttribute("id", appId);
        element.setAttribute("seq", String.valueOf(seq));
        if (hidden) {
            element.setAttribute("hidden", "true");
        }
        return element;
    }

    /**
     * 按方案xml调整应用列表：领域云与应用按方案排序，去掉隐藏的，方案中没有的排在后面
     */
    public JSONArray changePersonalSchemaInfoToJsonArray(JSONArray allApps, String xml) {
        Map<String, Integer> seqs = new HashMap<>();
        Set<String> hidden = new HashSet<>();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            // Clouds and apps fill the same seqs map and hidden set, so ids must not repeat
            // between a cloud and an app.
            NodeList clouds = doc.getElementsByTagName("cloud");
            for (int i = 0; i < clouds.getLength(); i++) {
                readItem((Element) clouds.item(i), seqs, hidden);
            }
            NodeList apps = doc.getElementsByTagName("app");
            for (int i = 0; i < apps.getLength(); i++) {
                readItem((Element) apps.item(i), seqs, hidden);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Map<String, JSONObject> cloudMap = new LinkedHashMap<>();
        Map<String, List<JSONObject>> appsOfCloud = new HashMap<>();
        for (JSONObject item : items(allApps)) {
            if (item.get(ISCLOUD) != null) {
                cloudMap.put(item.getString("id"), item);
            } else if (!hidden.contains(item.getString("id"))) {
                appsOfCloud.computeIfAbsent(item.getString("cloudid"), k -> new ArrayList<>()).add(item);
            }
        }
        List<JSONObject> cloudList = new ArrayList<>(cloudMap.values());
        // Ids without a seq sort last via MAX_VALUE and, as List.sort is stable, keep their list
        // order: seqs {c2:0, c1:1} with unknown c3 gives c2, c1, c3.
        cloudList.sort((a, b) -> Integer.compare(seqs.getOrDefault(a.getString("id"), Integer.MAX_VALUE),
                seqs.getOrDefault(b.getString("id"), Integer.MAX_VALUE)));
        JSONArray result = new JSONArray();
        for (JSONObject cloud : cloudList) {
            // A hidden cloud is left out together with all its apps.
            if (hidden.contains(cloud.getString("id"))) {
                continue;
            }
            JSONArray group = new JSONArray();
            group.add(cloud);
            // A cloud with no visible apps still appears as a group holding only the cloud entry.
            List<JSONObject> apps = appsOfCloud.getOrDefault(cloud.getString("id"), new ArrayList<>());
            apps.sort((a, b) -> Integer.compare(seqs.getOrDefault(a.getString("id"), Integer.MAX_VALUE),
                    seqs.getOrDefault(b.getString("id"), Integer.MAX_VALUE)));
            group.addAll(apps);
            result.add(group);
        }
        return result;
    }

    private void readItem(Element element, Map<String, Integer> seqs, Set<String> hidden) {
        String id = element.getAttribute("id");
        // Hidden wins over seq; an absent seq attribute reads as "" and sets no position, while a
        // non-numeric one throws NumberFormatException.
        if ("true".equals(element.getAttribute("hidden"))) {
            hidden.add(id);
        } else if (!element.getAttribute("seq").isEmpty()) {
            seqs.put(id, Integer.valueOf(element.getAttribute("seq")));
        }
    }
}
