// Host stand-in: the metadata of a flex panel and of the controls it holds.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {
    private final List<ControlAp> items = new ArrayList<>();

    public List<ControlAp> getItems() { return items; }

    public void setDirection(String direction) { props.put("direction", direction); }
    public void setWrap(boolean wrap) { props.put("wrap", wrap); }
    public void setGrow(int grow) { props.put("grow", grow); }
    public void setShrink(int shrink) { props.put("shrink", shrink); }
    public void setJustifyContent(String value) { props.put("justifyContent", value); }
    public void setAlignItems(String value) { props.put("alignItems", value); }
    public void setAlignContent(String value) { props.put("alignContent", value); }
    public void setOverflow(String value) { props.put("overflow", value); }

    @Override protected String type() { return "flexpanel"; }

    /** A container holding the runtime controls of the items. */
    @Override
    public Container buildRuntimeControl() {
        Container c = new Container();
        c.setKey(getKey());
        for (ControlAp item : items) c.getItems().add(item.buildRuntimeControl());
        return c;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> m = super.createControl();
        m.put("items", items.stream().map(ControlAp::createControl).collect(Collectors.toList()));
        return m;
    }
}
