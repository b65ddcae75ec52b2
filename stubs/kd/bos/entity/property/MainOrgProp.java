// Host stand-in: the main organisation field of an entity; the form files name no organisation
// function, so it has none.
package kd.bos.entity.property;

public class MainOrgProp extends OrgProp {
    public MainOrgProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }

    public String getOrgFunc() { return null; }
}
