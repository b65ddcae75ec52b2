// Host stand-in: the file service extensions; none is installed, so a path is its own real path.
package kd.bos.fileservice.extension;

public class FileServiceExtFactory {
    private static final FileServiceExt NONE = new FileServiceExt();

    public static FileServiceExt getAttachFileServiceExt() { return NONE; }
    public static FileServiceExt getImageFileServiceExt() { return NONE; }

    /** Host stand-in: a file service extension. */
    public static class FileServiceExt {
        public String getRealPath(String path) { return path; }
    }
}
