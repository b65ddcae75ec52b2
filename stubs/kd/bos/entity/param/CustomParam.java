// Host stand-in: which custom parameters to load: a group and its keys.
package kd.bos.entity.param;

import java.util.Set;

public class CustomParam {
    private String groupNumber;
    private Set<String> searchKeySet;

    public String getGroupNumber() { return groupNumber; }
    public void setGroupNumber(String groupNumber) { this.groupNumber = groupNumber; }
    public Set<String> getSearchKeySet() { return searchKeySet; }
    public void setSearchKeySet(Set<String> keys) { this.searchKeySet = keys; }
}
