/*
 * Sample help-menu extension with four entries. Three keys open different forms in a right-side
 * slide panel through the shared openPage helper, and the fourth opens an external page. Unlike
 * the other sample, getHiddenItem returns an empty set, so no built-in item is hidden. To add an
 * entry, give it a key in getPageHelpCustomMenus and a matching branch in click.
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

public class PageHelpCustomMenuDemoService1 implements IPageHelpCustomMenuService {
    @Override
    public List<PageHelpCustomMenu> getPageHelpCustomMenus() {
        List<PageHelpCustomMenu> list = new ArrayList<>();
         PageHelpCustomMenu pageHelpCustomMenu = new PageHelpCustomMenu();
         pageHelpCustomMenu.setIcon("kdfont kdfont-xietongyun");
         pageHelpCustomMenu.setName("测试自定义协同侧滑面板");
         pageHelpCustomMenu.setKey("xietongyun");
         list.add(pageHelpCustomMenu);
        PageHelpCustomMenu menu2 = new PageHelpCustomMenu();
        menu2.setIcon("kdfont kdfont-gongzuotai");
        menu2.setName("测试自定义工作侧滑面板");
        menu2.setKey("gongzuotai");
        list.add(menu2);
        PageHelpCustomMenu pageHelpCustomMenu1 = new PageHelpCustomMenu();
        pageHelpCustomMenu1.setIcon("kdfont kdfont-tongzhi10");
        pageHelpCustomMenu1.setName("自定义铃铛侧滑面板");
        pageHelpCustomMenu1.setKey("testtonzhiKey");
        list.add(pageHelpCustomMenu1);

        PageHelpCustomMenu menu3 = new PageHelpCustomMenu();
        menu3.setIcon("kdfont kdfont-shequ");
        menu3.setName("自定义社区跳转");
        menu3.setKey("shequmenu");
        list.add(menu3);

        return list;
    }

    @Override
    public void click(String key, IFormView view) {

        // Each key is compared with the constant on the left, so a null key matches nothing and
        // never throws, and unknown keys are ignored.
        if ("xietongyun".equals(key)) {
            String formId = "bos_portal_about";
            openPage(view,formId);
        } else if ("shequmenu".equals(key)) {
            view.openUrl("https://www.baidu.com.com/");
        }else  if ("gongzuotai".equals(key)) {
            String formId = "bos_personalsettings";
            openPage(view,formId);
        }else  if ("testtonzhiKey".equals(key)) {
            String formId = "sys_login_config";
            openPage(view,formId);
        }
    }

    /**
     * Queues setSlideBillFormId with direction, visual style, shadow, zIndex and an offset of top
     * 49 and right 28. It then queues showSlideBill with the same formId, so the show comes after
     * the panel has been configured. Every form opened from click gets identical panel settings;
     * only formId varies.
     */
    private void openPage(IFormView view,String formId){
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);

        // Capacity 1 is only an initial size; the map grows to hold its five entries: direction,
        // formId, visualStyle, offsetInAllDC and style.
        Map<String, Object> o1 = new HashMap<>(1);
        o1.put("direction", "right");
        o1.put("formId", formId);
        o1.put("visualStyle", "newDesign");
        Map<String, Object> offset = new HashMap<>();
        offset.put("top", 49);
        offset.put("right", 28);
        o1.put("offsetInAllDC", offset);
        Map<String, Object> borderRadius = new HashMap<>();
        borderRadius.put("boxShadow", "0px 9px 24px 6px rgb(0 0 0 / 10%)");
        borderRadius.put("zIndex", "1051");
        o1.put("style", borderRadius);
        proxy.addAction("setSlideBillFormId", o1);

        Map<String, Object> o10 = new HashMap<>(1);
        o10.put("formId", formId);
        proxy.addAction("showSlideBill", o10);
    }
    @Override
    public Set<PageHelpMenuEnum> getHiddenItem() {
        // Returning an empty set rather than null leaves every built-in help item visible.
        Set<PageHelpMenuEnum> datas = new HashSet<>();
        return datas;
    }
}
