// Host stand-in: a file that the management centre copies to the web clients.
package kd.bos.mc.webclient;

public class File {
    private String destPath;
    private String name;
    private String serverType;
    private boolean needUpdate;
    private String fileServerPath;

    public String getDestPath() { return destPath; }
    public void setDestPath(String destPath) { this.destPath = destPath; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getServerType() { return serverType; }
    public void setServerType(String serverType) { this.serverType = serverType; }
    public boolean isNeedUpdate() { return needUpdate; }
    public void setNeedUpdate(boolean needUpdate) { this.needUpdate = needUpdate; }
    public String getFileServerPath() { return fileServerPath; }
    public void setFileServerPath(String path) { this.fileServerPath = path; }
}
