// Host stand-in: the app navigation menu (my apps, favourite and recent menus). It prints the data
// the code gives it; the runner's `navmenu <key> <event> <args>` sends it an event from the browser.
package kd.svc.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.alibaba.fastjson.JSON;
import kd.bos.form.control.Control;
import kd.svc.control.events.AppNavigationMenuEvent;
import kd.svc.control.events.AppNavigationMenuListener;

public class AppNavigationMenu extends Control {
    private final List<AppNavigationMenuListener> listeners = listeners();

    public void addAppNavigationMenuListener(AppNavigationMenuListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void setMenuData(List<Map<String, Object>> data) { print("menuData " + JSON.toJSONString(data)); }
    public void setRecentlyUsedMenuData(List<Map<String, Object>> data) { print("recentlyUsedMenuData " + JSON.toJSONString(data)); }
    public void setFavoriteData(List<Map<String, Object>> data) { print("favoriteData " + JSON.toJSONString(data)); }
    public void setMyAppData(List<Map<String, Object>> data) { print("myAppData " + JSON.toJSONString(data)); }
    public void setRecentlyUsed(List<Map<String, Object>> data) { print("recentlyUsed " + JSON.toJSONString(data)); }
    public void setSearchResult(Map<String, Object> result) { print("searchResult " + JSON.toJSONString(result)); }

    /** The browser sends an event: the listeners' method of that name hears it. */
    public void fire(String event, Map<String, Object> args) throws ReflectiveOperationException {
        java.lang.reflect.Method m = AppNavigationMenuListener.class.getMethod(event, AppNavigationMenuEvent.class);
        AppNavigationMenuEvent e = new AppNavigationMenuEvent(this, args);
        for (AppNavigationMenuListener l : new ArrayList<>(listeners)) m.invoke(l, e);
    }
}
