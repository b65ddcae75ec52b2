// Host stand-in: the theme designer control; it shows the theme it is given.
package kd.svc.control;

import java.util.Map;
import com.alibaba.fastjson.JSON;
import kd.bos.form.control.Control;

public class ThemeOperationBar extends Control {
    public void initThemeInfo(Map<String, Object> theme) {
        print("theme " + JSON.toJSONString(theme));
    }

    public void updateThemeId(String id) {
        print("themeId " + id);
    }

    public void restoreToDefaultTheme(Map<String, Object> theme) {
        print("restored " + JSON.toJSONString(theme));
    }
}
