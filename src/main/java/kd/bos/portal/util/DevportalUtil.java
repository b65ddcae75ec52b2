package kd.bos.portal.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 开发平台应用包工具类
 */
public class DevportalUtil {

    private DevportalUtil() {
    }

    /**
     * 目录下所有文件(含子目录)的路径，加入fileList并返回
     */
    public static List<String> recursiveFiles(String path, List<String> fileList) {
        File[] files = new File(path).listFiles();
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
        dmNames.forEach(dmName -> files.add(zipPath + File.separator + "dm" + File.separator + dmName + ".zip"));
        zip(zipPath, files, new File(zipPath, zipName + ".zip"));
    }

    /**
     * 把basePath下的文件压缩为zipFile，条目名为相对basePath的路径
     */
    static void zip(String basePath, List<String> files, File zipFile) {
        zipFile.getParentFile().mkdirs();
        try (OutputStream out = Files.newOutputStream(zipFile.toPath()); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String file : files) {
                zip.putNextEntry(new ZipEntry(new File(basePath).toPath().relativize(new File(file).toPath()).toString().replace(File.separatorChar, '/')));
                Files.copy(new File(file).toPath(), zip);
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
