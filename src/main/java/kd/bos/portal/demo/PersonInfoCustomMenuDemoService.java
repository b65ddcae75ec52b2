/*
 * Sample personal-info menu extension. It returns one menu for one form, followed by numbered
 * menus for another form, each built from a key, a localized name and a form id.
 */
package kd.bos.portal.demo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.portal.service.IPersonInfoCustomMenuService;
import kd.bos.portal.service.bo.PersonInfoCustomMenu;

public class PersonInfoCustomMenuDemoService implements IPersonInfoCustomMenuService {
    @Override
    public List<PersonInfoCustomMenu> getCustomMenu() {
        List<PersonInfoCustomMenu> datas = new ArrayList<>(30);

        PersonInfoCustomMenu personInfoCustomMenu = new PersonInfoCustomMenu("test",new LocaleString("测试菜单"), "bos_portal_about_new");
        datas.add(personInfoCustomMenu);
        // i runs from 0 through 30 inclusive, adding 31 menus keyed test0 to test30, so the list
        // holds 32 entries with "test" first.
        for(int i=0;i<=30;i++){
            PersonInfoCustomMenu personInfoCustomMenu1 = new PersonInfoCustomMenu("test"+i,new LocaleString("测试菜单"+i), "sys_login_config");
            datas.add(personInfoCustomMenu1);
        }

        return  datas;
    }
}
