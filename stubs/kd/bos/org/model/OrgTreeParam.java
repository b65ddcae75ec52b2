// Host stand-in: which part of an org view's tree to build: the node, the view, the orgs to keep.
package kd.bos.org.model;

import java.util.List;

public class OrgTreeParam {
    private long id;
    private String orgViewNumber;
    private List<Long> orgRangeList;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getOrgViewNumber() { return orgViewNumber; }
    public void setOrgViewNumber(String number) { this.orgViewNumber = number; }
    public List<Long> getOrgRangeList() { return orgRangeList; }
    public void setOrgRangeList(List<Long> orgs) { this.orgRangeList = orgs; }
}
