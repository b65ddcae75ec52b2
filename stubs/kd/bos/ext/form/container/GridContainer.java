// Host stand-in: the card grid of a portal page. Its item clicks (design-mode actions sent by the
// browser with their params) reach the item click listeners; what the code sets is printed.
package kd.bos.ext.form.container;

import java.util.List;
import java.util.Map;
import com.alibaba.fastjson.JSON;
import kd.bos.form.control.Toolbar;

public class GridContainer extends Toolbar {
    public void reset(String layout) { print("reset " + layout); }
    public void addCards(List<Map<String, Object>> cards) { print("addCards " + JSON.toJSONString(cards)); }
    public void setDesignMode(boolean designMode) { print("designMode " + designMode); }
    public void setIsDefaultVisible(boolean visible) { print("isDefaultVisible " + visible); }

    /** Asks the browser to send back the item click "trigger" (the runner's `item <grid> trigger`). */
    public void triggerContainer() { print("trigger"); }
}
