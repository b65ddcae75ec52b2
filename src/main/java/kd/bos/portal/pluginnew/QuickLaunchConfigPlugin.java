/*
 * Configures a quick-launch card, where the user either picks app menus in a modal selection form
 * or enters an external link. On creation, the caller's existing menu launches that are still
 * shown on the card are cached as a JSON list in the page cache. Each pick returned by the
 * selection form is appended to that list in closedCallBack. On OK, a non-empty URL wins and a
 * single link launch is returned; otherwise the whole cached menu list is returned. The page cache
 * carries the list between these server round trips.
 */
package kd.bos.portal.pluginnew;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.portal.constant.QuickLaunchConfigConst;
import kd.bos.util.StringUtils;

/**
 * 快速发起配置：选择应用功能(菜单)或填写外链；确定时，外链返回这一个发起节点，否则返回全部菜单节点
 */
public class QuickLaunchConfigPlugin extends AbstractFormPlugin implements QuickLaunchConfigConst {

    /**
     * Page-cache key for the JSON list of menu launch maps; it is written on creation and after
     * each pick, and read on OK.
     */
    private static final String CACHE_MENUS = "cache_menus";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(ICON_MENU, BTN_OK, BTN_CANCEL);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 卡片上显示的菜单节点(menuMap：小写菜单ID -> 应用ID)
        List<Object> menus = new ArrayList<>();
        FormShowParameter fsp = this.getView().getFormShowParameter();
        String menuMap = fsp.getCustomParam("menuMap");
        // Without a menuMap parameter, shown is empty, so no existing launch passes the filter
        // below and the list starts empty.
        Map<String, Object> shown = menuMap == null ? new HashMap<>() : SerializationUtils.fromJsonString(menuMap, Map.class);
        Map<String, Object> launchs = CardUtils.getDetailConfigMap(fsp.getCustomParam(QuickLaunchPlugin.HAS_SEL_MENUINFO));
        if (launchs != null) {
            // Keeps only menu-type launches whose menu id, lower-cased to match menuMap's keys, is
            // still shown on the card; link launches are dropped. Example: with menuMap
            // {"abc":"app1"}, a launch with menu id "ABC" is kept and one with "XYZ" is not.
            launchs.values().stream().map(l -> (Map<String, String>) l)
                    .filter(l -> LAUNCHTYPE_MENU.equals(l.get(LAUNCHTYPE)) && shown.containsKey(l.get(CACHE_SEL_MENUID).toLowerCase()))
                    .forEach(menus::add);
        }
        // Always written, even as an empty JSON list, so later reads in click and closedCallBack
        // find a list to parse.
        this.getPageCache().put(CACHE_MENUS, SerializationUtils.toJsonString(menus));
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        String key = ((Control) e.getSource()).getKey();
        if (ICON_MENU.equals(key)) {
            FormShowParameter fsp = new FormShowParameter();
            fsp.setFormId("bos_portal_selectbill");
            fsp.getOpenStyle().setShowType(ShowType.Modal);
            // The selected menu comes back through closedCallBack under the CALLBACK_MENU action
            // id.
            fsp.setCloseCallBack(new CloseCallBack(this, CALLBACK_MENU));
            this.getView().showForm(fsp);
        } else if (BTN_OK.equals(key)) {
            String url = (String) this.getModel().getValue(TXT_URL);
            List<Object> launchs;
            // A filled URL takes precedence: the cached menus are ignored and only this one link
            // launch is returned.
            if (StringUtils.isNotEmpty(url)) {
                Map<String, String> link = new HashMap<>();
                link.put(LAUNCHTYPE, LAUNCHTYPE_LINK);
                link.put(CACHE_LINKURL, url);
                link.put(CACHE_LINKTITLE, (String) this.getModel().getValue(TXT_TITLE));
                launchs = new ArrayList<>();
                launchs.add(link);
            } else {
                launchs = SerializationUtils.fromJsonString(this.getPageCache().get(CACHE_MENUS), List.class);
            }
            this.getView().returnDataToParent(launchs);
            this.getView().close();
        } else if (BTN_CANCEL.equals(key)) {
            this.getView().close();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // Null return data means the selection form closed without a pick, so nothing is added.
        if (CALLBACK_MENU.equals(e.getActionId()) && e.getReturnData() != null) {
            Map<String, String> picked = (Map<String, String>) e.getReturnData();
            Map<String, String> menu = new HashMap<>();
            menu.put(LAUNCHTYPE, LAUNCHTYPE_MENU);
            menu.put(CACHE_SEL_APPID, picked.get(SelectBillPlugin.CACHE_SEL_APPID));
            menu.put(CACHE_SEL_MENUID, picked.get(SelectBillPlugin.CACHE_SEL_MENUID));
            // Read-modify-write of the cached list; picks are appended without checking for an
            // existing entry, so picking the same menu twice stores it twice.
            List<Object> menus = SerializationUtils.fromJsonString(this.getPageCache().get(CACHE_MENUS), List.class);
            menus.add(menu);
            this.getPageCache().put(CACHE_MENUS, SerializationUtils.toJsonString(menus));
        }
    }
}
