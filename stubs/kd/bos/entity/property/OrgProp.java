// Host stand-in: an organisation field.
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {
    public OrgProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
