package kd.bos.portal.service;

import java.util.List;

import kd.bos.portal.service.bo.PersonInfoCustomMenu;

/**
 * 定制个人信息弹框菜单
 */
public interface IPersonInfoCustomMenuService {
    /**
     * 获取定制信息
     * @return 返回列表
     */
    List<PersonInfoCustomMenu> getCustomMenu();
}
