/*
 * Keys shared by the quick-launch configuration form. They cover page-cache keys for the picked
 * app, menu, link and loaded menu tree, and control keys for the URL and title text fields,
 * buttons, tabs, trees and list box. They also cover the launchType parameter with its three
 * values and the callback ids for the menu and link pickers, so opener and form must use the same
 * constants.
 */
package kd.bos.portal.constant;

public interface QuickLaunchConfigConst {

    //存放用户选择的应用ID
    String CACHE_SEL_APPID = "cache_sel_appId";
    //存放用户选择的菜单ID
    String CACHE_SEL_MENUID = "cache_sel_menuId";
    //存放用户选择的菜单Icon
    String CACHE_MENUICON = "cache_menuicon";
    //存放用户选择的连接的Url
    String CACHE_LINKURL = "cache_linkUrl";
    //存放用户选择的连接的标题
    String CACHE_LINKTITLE = "cache_linkTitle";
    //存放用户选择的连接的Icon
    String CACHE_LINKICON = "cache_linkIcon";
    //存放读取的应用菜单树结构数据
    String CACHE_MENUNODELIST = "cache_menuNodeList";


    //ICON编码 - 应用功能
    String ICON_MENU = "icon_menu";
    //ICON编码 - 外链
    String ICON_LINK = "icon_link";
    //Url文本框控件编码
    String TXT_URL = "url";
    //标题文本框控件编码
    String TXT_TITLE = "title";
    //按钮 - 确定
    String BTN_OK = "btnok";
    //按钮 - 取消
    String BTN_CANCEL = "btncancel";

    //选项卡 - 包含：应用功能、外链
    String TAB_MAIN = "tabap";
    //选项卡页面 - 应用功能
    String TABPG_APPFUNC = "tabpage_appfunc";
    //选项卡页面 - 外链
    String TABPG_LINK = "tabpage_link";

    //参数：启动类型（应用、菜单、外链）
    String LAUNCHTYPE = "launchType";
    //参数值 - 菜单
    String LAUNCHTYPE_MENU = "launchType_menu";
    //参数值 - 应用
    String LAUNCHTYPE_APP = "launchType_app";
    //参数值 - 外链
    String LAUNCHTYPE_LINK = "launchType_link";

    //回调函数 - 菜单选择界面
    String CALLBACK_MENU = "callback_menu";

    //回调函数 - 外链选择界面
    String CALLBACK_LINK = "callback_link";

    String TREE_CLOUDAPPMENU = "tree_cloudappmenu";

    String TREE_MENU1 = "tree_menu1";

    /**
     * FORM_PICSEL is the form key of the picture selector, and FORM_QUICKLAUNCHCONFIG is the
     * quick-launch form's own key.
     */
    String FORM_PICSEL = "ide_pictureselector";
    String FORM_QUICKLAUNCHCONFIG = "bos_quicklaunchconfig";
    String LISTBOX = "listboxap";

    String KEY_SEARCH_TREE_NODE = "treenodesearch";

    String TREE_NODES_JSON_INFO = "nodes";




}
