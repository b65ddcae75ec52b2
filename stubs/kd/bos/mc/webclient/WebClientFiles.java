// Host stand-in: the files of a tenant's web clients that the management centre keeps in step.
package kd.bos.mc.webclient;

import java.util.List;

public class WebClientFiles {
    private String dcid;
    private String isv;
    private String keys;
    private String tenantId;
    private List<File> files;
    private String isRelativePath;

    public String getDcid() { return dcid; }
    public void setDcid(String dcid) { this.dcid = dcid; }
    public String getIsv() { return isv; }
    public void setIsv(String isv) { this.isv = isv; }
    public String getKeys() { return keys; }
    public void setKeys(String keys) { this.keys = keys; }
    public String getTenantId() { return tenantId; }
    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
    public List<File> getFiles() { return files; }
    public void setFiles(List<File> files) { this.files = files; }
    public String getIsRelativePath() { return isRelativePath; }
    public void setIsRelativePath(String isRelativePath) { this.isRelativePath = isRelativePath; }
}
