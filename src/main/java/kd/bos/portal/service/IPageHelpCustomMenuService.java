package kd.bos.portal.service;

import java.util.List;
import java.util.Set;

import kd.bos.form.IFormView;
import kd.bos.portal.service.bo.PageHelpCustomMenu;
import kd.bos.portal.service.enums.PageHelpMenuEnum;

/**
 * 顶部导航条的扩展菜单接口
 */
public interface IPageHelpCustomMenuService {

    /**
     * 获取扩展菜单
     *
     * @return 扩展菜单列表
     */
    List<PageHelpCustomMenu> getPageHelpCustomMenus();

    /**
     * 扩展菜单点击回调方法
     *
     * @param menuKey  菜单标识
     * @param formView 直接用formview打开表单
     */
    void click(String menuKey, IFormView formView);

    /**
     * 获取隐藏的菜单项
     *
     * @return 返回需要隐藏的菜单项, 使用{@link kd.bos.portal.service.enums.PageHelpMenuEnum} 中的选项加入到 PageHelpMenuEnum Set集合中
     */
    default Set<PageHelpMenuEnum> getHiddenItem() {
        return null;
    }
}
