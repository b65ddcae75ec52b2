/*
 * Writes the files of a data-model package exported from portal schemes, then zips them.
 * exportPageScheme writes one JSON file per scheme that loads, holding selected scheme fields and
 * all its card configs, and records each file name. createAppXML lists those names as data files
 * next to the database schema and preset data files. createDataModelXML writes the descriptor
 * under the datamodel folder, and zipDMFile packs that folder into the dm folder. All file output
 * goes through one helper that creates parent folders, writes UTF-8 and rethrows I/O errors
 * unchecked.
 */
package kd.bos.portal.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.apache.commons.lang.StringEscapeUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 方案导出的数据模型包：方案数据文件、应用与数据模型描述、文件清单、压缩包
 */
public class AppPackageUtil {

    private static final String DATAMODEL = "datamodel";

    private AppPackageUtil() {
    }

    /**
     * 每个方案及其卡片配置写为path下的一个数据文件(方案编码.json)，文件名加入dataFileNames；有导出的方案时返回true
     */
    public static boolean exportPageScheme(List<Long> schemeIds, String path, List dataFileNames) {
        // Becomes true when the first scheme is actually written; ids whose scheme does not load
        // are skipped, so a list with none found returns false.
        boolean exported = false;
        for (Long schemeId : schemeIds) {
            DynamicObject scheme = BusinessDataServiceHelper.loadSingle(schemeId, "portal_scheme");
            if (scheme == null) {
                continue;
            }
            Map<String, Object> schemeData = new LinkedHashMap<>();
            // Plain fields are exported as strings, while the name is taken as a LocaleString to
            // keep every language.
            for (String field : new String[] {"number", "schemetype", "pagetype", "bizapp", "layout", "ismultiorg"}) {
                schemeData.put(field, scheme.getString(field));
            }
            schemeData.put("name", scheme.getLocaleString("name"));
            List<Map<String, Object>> cards = new ArrayList<>();
            // Cards are selected by mainpagelayout equal to the scheme id, and config is copied as
            // the stored string without parsing.
            for (DynamicObject card : BusinessDataServiceHelper.load("bos_mainpagecardconfig", "cardid,cardtype,config",
                    new QFilter[] {new QFilter("mainpagelayout", "=", schemeId)})) {
                Map<String, Object> cardData = new LinkedHashMap<>();
                cardData.put("cardid", card.getString("cardid"));
                cardData.put("cardtype", card.getString("cardtype"));
                cardData.put("config", card.getString("config"));
                cards.add(cardData);
            }
            schemeData.put("cards", cards);
            // The file name is the scheme number plus .json, so two schemes with the same number
            // write the same file, the later replacing the earlier, while the name is added twice.
            String fileName = scheme.getString("number") + ".json";
            write(path + File.separator + fileName, JSON.toJSONString(schemeData));
            dataFileNames.add(fileName);
            exported = true;
        }
        return exported;
    }

    /**
     * 数据模型描述：zipPath/datamodel/datamodel.xml
     */
    public static void createDataModelXML(String appId, String appNum, String cloudNum, String version, String zipPath) {
        // Attribute values are XML-escaped, so quotes or ampersands in the numbers or version keep
        // the document well formed.
        write(zipPath + File.separator + DATAMODEL + File.separator + "datamodel.xml",
                String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>%n<datamodel app=\"%s\" cloud=\"%s\" version=\"%s\"/>%n",
                        xml(appNum), xml(cloudNum), xml(version)));
    }

    /**
     * 应用描述：appPath/应用编码.xml，列出数据库结构与预置数据文件
     */
    public static void createAppXML(String appId, String appNum, String appPath, JSONArray dbschema, JSONArray preinsdata,
            List dataFileNames, boolean hasData) {
        StringBuilder app = new StringBuilder(String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>%n<app number=\"%s\">%n", xml(appNum)));
        dbschema.forEach(file -> app.append(String.format("  <dbschema file=\"%s\"/>%n", xml(String.valueOf(file)))));
        preinsdata.forEach(file -> app.append(String.format("  <preinsdata file=\"%s\"/>%n", xml(String.valueOf(file)))));
        // Data file entries are listed only when hasData is true; schema and preset entries are
        // always listed, in array order.
        if (hasData) {
            dataFileNames.forEach(file -> app.append(String.format("  <data file=\"%s\"/>%n", xml(String.valueOf(file)))));
        }
        write(appPath + File.separator + appNum + ".xml", app.append("</app>").append(System.lineSeparator()).toString());
    }

    /**
     * 写文件清单等说明文件
     */
    public static void createLogInfo(String zipPath, String content, String file) {
        write(file, content);
    }

    /**
     * 把zipPath/datamodel压缩为zipPath/dm/packageName.zip
     */
    public static void zipDMFile(String zipPath, String packageName) {
        String datamodelPath = zipPath + File.separator + DATAMODEL;
        DevportalUtil.zip(datamodelPath, DevportalUtil.recursiveFiles(datamodelPath, new ArrayList<>()),
                new File(zipPath + File.separator + "dm" + File.separator + packageName + ".zip"));
    }

    private static String xml(String value) {
        // Uses the commons-lang escapeXml, which replaces XML special characters such as & and <
        // with entities.
        return StringEscapeUtils.escapeXml(value);
    }

    private static void write(String file, String content) {
        try {
            File target = new File(file);
            // Missing parent folders are created first so nested paths under datamodel can be
            // written; a folder that already exists causes no error.
            target.getParentFile().mkdirs();
            // Files.write with no options creates the file or truncates an existing one, so
            // rerunning an export replaces the content rather than appending to it.
            Files.write(target.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Rethrown unchecked, so the first failing write aborts the calling export step.
            throw new UncheckedIOException(e);
        }
    }
}
