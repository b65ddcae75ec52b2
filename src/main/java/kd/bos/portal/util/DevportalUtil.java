/*
 * Helpers for the developer portal: reading an XML resource into a JSON array, checking the
 * current user's app permission, attaching menu tree nodes to a parent, listing files under a
 * directory and packing data model archives into one zip. zipFiles builds the paths under
 * zipPath/dm and hands them to zip, which names entries relative to a base path.
 */
package kd.bos.portal.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.context.RequestContext;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.tree.TreeMenuNode;
import kd.bos.permission.model.perm.req.user.CheckUserBizAppReq;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 开发平台工具
 */
public class DevportalUtil {

    private static final Log logger = LogFactory.getLog(DevportalUtil.class);

    private DevportalUtil() {
    }

    /**
     * 读取类路径下的XML：根节点下的每个元素为一项，其属性与子元素文本为键值
     */
    public static JSONArray readXML(String resource) {
        JSONArray items = new JSONArray();
        // A missing resource returns an empty array; any read or parse error is logged and returns
        // the items collected so far.
        try (InputStream in = DevportalUtil.class.getResourceAsStream(resource)) {
            if (in == null) {
                return items;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Forbidding a DOCTYPE makes the parser reject any document with a DTD, which also
            // rules out external entities.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList nodes = factory.newDocumentBuilder().parse(in).getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                // Only element children become items; text and comment nodes between them are
                // skipped.
                if (nodes.item(i) instanceof Element) {
                    items.add(toJson((Element) nodes.item(i)));
                }
            }
        } catch (Exception e) {
            logger.error("readXML " + resource, e);
        }
        return items;
    }

    /**
     * Attributes are put first, then child element texts, so a child named like an attribute
     * overwrites it; <app id="a"><name> X </name></app> gives {id:a, name:X}.
     */
    private static JSONObject toJson(Element element) {
        JSONObject item = new JSONObject();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            item.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                item.put(child.getNodeName(), child.getTextContent().trim());
            }
        }
        return item;
    }

    /**
     * 当前用户是否有该应用的权限，应用不存在时无权限
     */
    public static boolean checkAppPermission(String appNumber) {
        AppInfo app = AppMetadataCache.getAppInfo(appNumber);
        if (app == null) {
            return false;
        }
        // Permission is checked by app id, so the number must first resolve through the metadata
        // cache.
        return PermissionServiceHelper.checkUserBizApp(new CheckUserBizAppReq(RequestContext.get().getCurrUserId(), app.getId())).isOk();
    }

    /**
     * 把children中父节点为parent的节点挂到parent下
     */
    public static void buildNode(TreeMenuNode parent, List<TreeMenuNode> children) {
        for (TreeMenuNode child : children) {
            // Only direct children are attached; deeper levels need one call per node.
            if (parent.getId().equals(child.getParentid())) {
                parent.addChild(child);
            }
        }
    }

    /**
     * 目录下所有文件(含子目录)的路径，加入fileList并返回
     */
    public static List<String> recursiveFiles(String path, List<String> fileList) {
        File[] files = new File(path).listFiles();
        // A path that is not a readable directory adds nothing.
        if (files == null) {
            return fileList;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                recursiveFiles(file.getPath(), fileList);
            } else {
                fileList.add(file.getPath());
            }
        }
        return fileList;
    }

    /**
     * 把zipPath/dm下的各个数据模型包压缩为zipPath/zipName.zip
     */
    public static void zipFiles(List<String> dmNames, String zipPath, String zipName) {
        List<String> files = new ArrayList<>();
        // Each name maps to zipPath/dm/<name>.zip, so inside the archive the entry reads
        // dm/<name>.zip.
        dmNames.forEach(dmName -> files.add(zipPath + File.separator + "dm" + File.separator + dmName + ".zip"));
        zip(zipPath, files, new File(zipPath, zipName + ".zip"));
    }

    /**
     * 把basePath下的文件压缩为zipFile，条目名为相对basePath的路径
     */
    static void zip(String basePath, List<String> files, File zipFile) {
        // zipFile must have a parent directory; missing ones are created.
        zipFile.getParentFile().mkdirs();
        try (OutputStream out = Files.newOutputStream(zipFile.toPath()); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String file : files) {
                // Entry names are relative to basePath with '/' separators: base /tmp/p and file
                // /tmp/p/dm/a.zip give dm/a.zip.
                zip.putNextEntry(new ZipEntry(new File(basePath).toPath().relativize(new File(file).toPath()).toString().replace(File.separatorChar, '/')));
                Files.copy(new File(file).toPath(), zip);
                zip.closeEntry();
            }
        } catch (IOException e) {
            // I/O errors surface unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
