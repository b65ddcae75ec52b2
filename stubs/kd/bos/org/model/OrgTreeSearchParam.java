// Host stand-in: a search in the org tree of a tree list.
package kd.bos.org.model;

import java.util.List;
import kd.bos.mvc.list.ListView;

public class OrgTreeSearchParam {
    private final String searchText;
    private final ListView view;
    private final String orgViewNumber;
    private List<Long> orgRangeList;
    private boolean clickNode;

    public OrgTreeSearchParam(String searchText, ListView view, String orgViewNumber) {
        this.searchText = searchText;
        this.view = view;
        this.orgViewNumber = orgViewNumber;
    }

    public String getSearchText() { return searchText; }
    public ListView getView() { return view; }
    public String getOrgViewNumber() { return orgViewNumber; }
    public List<Long> getOrgRangeList() { return orgRangeList; }
    public void setOrgRangeList(List<Long> orgs) { this.orgRangeList = orgs; }
    public boolean isClickNode() { return clickNode; }
    public void setClickNode(boolean clickNode) { this.clickNode = clickNode; }
}
