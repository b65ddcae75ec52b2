/*
 * Runs scripts against the two app lists and checks fragments of their transcripts with has and
 * lacks. The new portal's slide-out, bos_portal_myapp_new, is driven by navmenu events on
 * appnavigationmenuap. The old portal's tenant_myapp page is driven by customlist events on
 * bizcustomlistap. The last test checks that only an admin's save becomes the tenant default, and
 * that other users then start from it.
 */
package host;

import static host.Scripts.has;
import static host.Scripts.lacks;
import static host.Scripts.run;

import org.junit.jupiter.api.Test;

/** My apps, the new portal's slide-out and the old portal's app list with its admin gate. */
class MyAppsTest {
    /**
     * Two clouds, C1 with seq 1 and C2 with seq 2. They hold fi and ar (ar has opentype 1) in C1
     * and hr in C2. dmo sits in a cloud id that is not seeded here.
     */
    private static final String APPS = """
            data bos_devportal_bizcloud [{"id":"C1","number":"fin","name":{"zh_CN":"财务云"},"seq":1},{"id":"C2","number":"hrc","name":{"zh_CN":"人力云"},"seq":2}]
            data bos_devportal_bizapp [{"id":"A1","number":"fi","name":{"zh_CN":"财务"},"homenum":"fi_home","usertype":"1","seq":1,"bizcloud":{"id":"C1"},"menus":[{"id":"M1","name":{"zh_CN":"凭证"},"formid":"gl_voucher"}]},{"id":"A2","number":"ar","name":{"zh_CN":"应收"},"homenum":"ar_home","usertype":"1","seq":2,"opentype":"1","bizcloud":{"id":"C1"}},{"id":"A3","number":"hr","name":{"zh_CN":"人力"},"homenum":"hr_home","usertype":"1","seq":1,"bizcloud":{"id":"C2"}},{"id":"D1","number":"dmo","name":{"zh_CN":"数据开发"},"homenum":"dmo_home","bizcloud":{"id":"18Y35CVM2EDB"}}]
            """;
    /**
     * User 5 is granted A1 to A3 but not dmo's D1, plus the gl_voucher form, and every script
     * starts with the main page open.
     */
    private static final String USER = "user 5 alice\n" + APPS + """
            grant bizapp A1
            grant bizapp A2
            grant bizapp A3
            grant 47150e89000000ac gl_voucher
            open home_page
            """;

    /**
     * ar, the only app with an opentype, is expected to show showWorkbench false. The recently
     * used list comes from the bos_portal_current_app row for A3. The unknown A9 gives a
     * missing-metadata error, and cancelFavorite deletes marked-menu row 1. addApp opens the tree
     * list focused on C1 with three rows. An order change naming the unknown cloud C9 outputs
     * nothing before the next navmenu. Once reopened, the slide-out lists C2 before C1, as
     * cloudOrderChange set.
     */
    @Test
    void newPortalShowsOpensSearchesUnfavouritesRemovesAndReordersApps() {
        String out = run(USER + """
                data portal_usermarkedmenu {"id":1,"user":5,"bizapp":"fi","menu":"M1"}
                data bos_portal_current_app {"id":7,"user":5,"currentapp":"A3"}
                click mymarksapp
                open bos_portal_myapp_new
                navmenu appnavigationmenuap getMenuData {"appId":"A1"}
                navmenu appnavigationmenuap getSearchResult {"content":"凭证"}
                navmenu appnavigationmenuap appItemClick {"appId":"A1","appName":"财务"}
                navmenu appnavigationmenuap appItemClick {"appId":"A9"}
                navmenu appnavigationmenuap menuClick {"type":"openApp","appId":"A1"}
                navmenu appnavigationmenuap menuClick {"type":"cancelFavorite","menuId":"M1"}
                navmenu appnavigationmenuap menuClick {"type":"addApp","cloudId":"C1"}
                child
                select billlistap 0 2
                close
                navmenu appnavigationmenuap appOrderChange {"data":[{"appId":"A3","cloudId":"C9"}]}
                navmenu appnavigationmenuap cloudOrderChange {"data":[{"id":"C2"},{"id":"C1"}]}
                close
                open bos_portal_myapp_new
                """);
        has(out, "myAppData [{\"cloudId\":\"C1\",\"name\":\"财务云\",\"items\":[{\"appId\":\"A1\",\"cloudId\":\"C1\",\"name\":\"财务\",\"showWorkbench\":true},"
                        + "{\"appId\":\"A2\",\"cloudId\":\"C1\",\"name\":\"应收\",\"showWorkbench\":false}]},{\"cloudId\":\"C2\"",
                "recentlyUsed [{\"appId\":\"A3\",\"cloudId\":\"C2\",\"name\":\"人力\"}]",
                "menuData [{\"children\":[{\"appId\":\"A1\",\"cloudId\":\"C1\",\"name\":\"凭证\",\"menuId\":\"M1\"",
                "searchResult {\"data\":{\"menuItemList\":[{\"appName\":\"财务\",\"appId\":\"A1\",\"menuId\":\"M1\",\"menuName\":\"凭证\"}]}",
                "showForm: fi_home {\"appname\":\"财务\",\"appid\":\"fi\"}\nclient: showSlideBill {\"formId\":\"bos_portal_myapp_new\",\"show\":false}",
                "error: 应用【A9】运行期元数据不存在", "openUrl: ?formId=home_page&appNumber=fi", "delete: portal_usermarkedmenu [1]",
                "showForm: bos_devp_apptreelistf7 {\"onlyvisible\":true,\"focusCloudId\":\"C1\"}\ncontrol: billlistap rows 3",
                "log: tenant_myapp 修改应用个性方案", "> navmenu appnavigationmenuap appOrderChange {\"data\":[{\"appId\":\"A3\",\"cloudId\":\"C9\"}]}\n> navmenu",
                "> open bos_portal_myapp_new\nshowForm: bos_portal_myapp_new {}\ncontrol: appnavigationmenuap myAppData [{\"cloudId\":\"C2\",\"name\":\"人力云\","
                        + "\"items\":[{\"appId\":\"A3\",\"cloudId\":\"C2\",\"name\":\"人力\",\"showWorkbench\":true}]},{\"cloudId\":\"C1\",\"name\":\"财务云\","
                        + "\"items\":[{\"appId\":\"A1\",\"cloudId\":\"C1\",\"name\":\"财务\",\"showWorkbench\":true}]}]");
        lacks(out, "exception:");
    }

    /**
     * An empty apps string in addapp gives the parameter-failure tip. A reset succeeds only after
     * the doreset confirm. The edit child returns the new app name 总账, and the cloud edit returns
     * a new cloud name. gotoapp by id opens hr_home, but dmo only gets a confirm about the
     * data-platform server address.
     */
    @Test
    void oldPortalListsAddsResetsEditsAndGoesToApps() {
        String out = run(USER + """
                open tenant_myapp
                customlist bizcustomlistap app_store_list
                customlist bizcustomlistap addapp {"apps":""}
                customlist bizcustomlistap addapp {"apps":[[{"id":"C1","iscloud":true},{"id":"A1","cloudid":"C1"}]]}
                child
                select billlistap 0 2
                close
                customlist bizcustomlistap resetapp
                confirm doreset Yes
                customlist bizcustomlistap editappinfo {"appid":"A1","appname":"{\\"zh_CN\\":\\"财务\\"}","issetdefault":false,"apps":"[]"}
                child
                set appname {"zh_CN":"总账"}
                click btnok
                customlist bizcustomlistap editcloudinfo {"cloudid":"C1"}
                child
                return {"bizcloudid":"C1","bizcloudname":{"zh_CN":"财经云"}}
                customlist bizcustomlistap gotoapp {"appid":"A3"}
                customlist bizcustomlistap gotoapp {"appnumber":"dmo"}
                """);
        has(out, "client: APPSTORELIST [[{\"number\":\"fin\"", "tip: 新增应用，传递参数失败，请稍后再试...",
                "client: APPSTORELIST [[{\"iscloud\":true,\"id\":\"C1\"},{\"cloudid\":\"C1\",\"id\":\"A1\"}],[{\"pgimage\"",
                "\"name\":{\"zh_CN\":\"人力云\"},\"iscloud\":true,\"id\":\"C2\"},{\"image\":\"icons/pc/application/gongyingxietong_48_48.png\",\"cloudid\":\"C2\"",
                "[doreset] OKCancel", "success: 恢复成功！", "client: AFTEREDITAPPOPERATION {\"appname\":{\"zh_CN\":\"总账\"},\"bizappid\":\"A1\"",
                "client: AFTEREDITCLOUDOPERATION {\"bizcloudid\":\"C1\",\"bizcloudname\":{\"zh_CN\":\"财经云\"}}", "showForm: hr_home {\"appname\":\"人力\",\"appid\":\"hr\"}",
                "confirm: 请联系管理员配置数据开发平台服务器地址");
        lacks(out, "exception:");
        // After the last customlist, which is the dmo gotoapp, no form may be shown.
        lacks(out.substring(out.lastIndexOf("> customlist")), "showForm");
    }

    /**
     * Admin user 1 saves a layout with C2 first, which logs the default plan, and the
     * individualization flag turns from false to true. User 5 then sees that order. The same save
     * request from user 5, despite isadminsave true, is logged as a personal plan. ISMANAGER is
     * expected false for user 5.
     */
    @Test
    void onlyAnAdminSavesTheTenantDefaultWhichOthersThenSee() {
        String out = run("user 1 admin admin\n" + APPS + """
                open home_page
                open tenant_myapp
                customlist bizcustomlistap isadminuser
                customlist bizcustomlistap saveapps {"apps":[[{"id":"C2","iscloud":true},{"id":"A3","cloudid":"C2"}],[{"id":"C1","iscloud":true},{"id":"A1","cloudid":"C1"}]],"ischeckdefault":true,"isadminsave":true}
                customlist bizcustomlistap isadminuser
                user 5 alice
                grant bizapp A1
                grant bizapp A2
                grant bizapp A3
                open home_page
                open tenant_myapp
                customlist bizcustomlistap app_store_list
                customlist bizcustomlistap saveapps {"apps":[[{"id":"C1","iscloud":true},{"id":"A2","cloudid":"C1"}]],"ischeckdefault":true,"isadminsave":true}
                customlist bizcustomlistap isadminuser
                """);
        has(out, "client: ISMANAGER true\nclient: APPINDIVIDUALIZATIONSTORELIST false",
                "log: tenant_myapp 修改应用默认方案", "client: ISMANAGER true\nclient: APPINDIVIDUALIZATIONSTORELIST true",
                "client: APPSTORELIST [[{\"number\":\"hrc\",\"name\":{\"zh_CN\":\"人力云\"},\"iscloud\":true,\"id\":\"C2\"},{\"number\":\"hr\"",
                "log: tenant_myapp 修改应用个性方案 修改应用个性方案 user 5", "client: ISMANAGER false\nclient: APPINDIVIDUALIZATIONSTORELIST true");
        lacks(out, "修改应用默认方案 修改应用默认方案 user 5", "exception:");
    }
}
