/*
 * Sample help-menu extension. getPageHelpCustomMenus lists two extra entries, each with an icon, a
 * name and a key, and click later receives the chosen entry's key together with the form view. The
 * first key opens a form in a right-side slide panel by queuing two client actions; the second
 * opens an external page. getHiddenItem names two built-in items to hide. Keys in the list and in
 * click must match exactly, or the click does nothing.
 */
package kd.bos.portal.demo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.portal.service.IPageHelpCustomMenuService;
import kd.bos.portal.service.bo.PageHelpCustomMenu;
import kd.bos.portal.service.enums.PageHelpMenuEnum;

public class PageHelpCustomMenuDemoService implements IPageHelpCustomMenuService {
    @Override
    public List<PageHelpCustomMenu> getPageHelpCustomMenus() {
        List<PageHelpCustomMenu> list = new ArrayList<>();
        PageHelpCustomMenu pageHelpCustomMenu = new PageHelpCustomMenu();
        pageHelpCustomMenu.setIcon("kdfont kdfont-xietongyun");
        pageHelpCustomMenu.setName("测试帮助菜单侧滑面板");
        pageHelpCustomMenu.setKey("testMenuKey");
        list.add(pageHelpCustomMenu);
        PageHelpCustomMenu menu2 = new PageHelpCustomMenu();
        menu2.setIcon("kdfont kdfont-gongzuotai");
        menu2.setName("自定义跳转菜单");
        menu2.setKey("secondMenu");
        list.add(menu2);
        return list;
    }

    @Override
    public void click(String key, IFormView view) {

        // Two actions are queued in order: setSlideBillFormId configures the panel for formId,
        // then showSlideBill shows it. Both carry the same formId so that the show targets the
        // configured panel.
        if ("testMenuKey".equals(key)) {
            String formId = "bos_portal_about_new";
            IClientViewProxy proxy = view.getService(IClientViewProxy.class);
            Map<String, Object> o1 = new HashMap<>(1);
            o1.put("direction", "right");
            o1.put("formId", formId);
            o1.put("visualStyle", "newDesign");
            Map<String, Object> offset = new HashMap<>();
            // The offset values are plain numbers, top 49 and right 28, nested under
            // offsetInAllDC.
            offset.put("top", 49);
            offset.put("right", 28);
            o1.put("offsetInAllDC", offset);
            Map<String, Object> borderRadius = new HashMap<>();
            // Despite its name, this map carries the shadow and zIndex style values, sent under
            // the style key.
            borderRadius.put("boxShadow", "0px 9px 24px 6px rgb(0 0 0 / 10%)");
            borderRadius.put("zIndex", "1051");
            o1.put("style", borderRadius);
            proxy.addAction("setSlideBillFormId", o1);

            Map<String, Object> o10 = new HashMap<>(1);
            o10.put("formId", formId);
            proxy.addAction("showSlideBill", o10);
        } else if ("secondMenu".equals(key)) {
            view.openUrl("https://www.yunzhijia.com/home/");
        }
    }

    @Override
    public Set<PageHelpMenuEnum> getHiddenItem() {
        // A new set is built on each call, and the items in it are the built-in entries to hide.
        Set<PageHelpMenuEnum> datas = new HashSet<>();
        datas.add(PageHelpMenuEnum.NEWGUIDE);
        datas.add(PageHelpMenuEnum.COMMUNTITY);
        return datas;
    }
}
