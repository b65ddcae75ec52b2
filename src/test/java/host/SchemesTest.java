/*
 * Drives the runner through the home page settings: favourite menus on the navigation control, the
 * favourites dialog, the scheme list and its cloud and app tree, personal schemes, scheme group
 * members, saving a layout as a shared scheme, the user picker's department scope and the scheme
 * mark upgrade. Each test builds one script, passes it to run and checks the printed text with has
 * and lacks. A test therefore depends on the exact wording and line order it quotes.
 */
package host;

import static host.Scripts.has;
import static host.Scripts.lacks;
import static host.Scripts.run;

import org.junit.jupiter.api.Test;

/** Home page schemes, scheme groups, favourites and the scheme mark upgrade. */
class SchemesTest {
    /**
     * Shared fixture: cloud C1 with app A1 (gl), whose menus are group G1, M1 under G1 and M2, and
     * app A2 (ap) with M3. Only M1 and M2 get runtime menu rows. Carol (5) is granted A1 and the
     * gl_voucher and gl_book forms, and already has M1 as favourite row 1. Tests append their own
     * lines after it.
     */
    private static final String APPS = """
            data bos_devportal_bizcloud {"id":"C1","number":"fi","name":{"zh_CN":"Finance"}}
            data bos_devportal_bizapp [{"id":"A1","number":"gl","name":{"zh_CN":"Ledger"},"homenum":"gl_home","opentype":"1","bizcloud":{"id":"C1"},"usertype":"1","menus":[{"id":"G1","name":{"zh_CN":"Vouchers"}},{"id":"M1","name":{"zh_CN":"Voucher"},"formid":"gl_voucher","parentid":"G1"},{"id":"M2","name":{"zh_CN":"Book"},"formid":"gl_book"}]},{"id":"A2","number":"ap","name":{"zh_CN":"Payables"},"bizcloud":{"id":"C1"},"usertype":"1","menus":[{"id":"M3","name":{"zh_CN":"Invoice"},"formid":"ap_invoice"}]}]
            sql insert into T_META_MENURUNTIME (fid) values ('M1'), ('M2')
            sql insert into T_META_MENURUNTIME_L (fid, flocaleid, fname) values ('M1', 'zh_CN', 'Voucher'), ('M2', 'zh_CN', 'Book')
            user 5 carol
            grant bizapp A1
            grant 47150e89000000ac gl_voucher
            grant 47150e89000000ac gl_book
            data portal_usermarkedmenu {"id":1,"user":5,"bizapp":"gl","menu":"M1"}
            """;

    @Test
    void favouriteMenusAreAddedCancelledAndOpened() {
        // After the open, the first click favourites an id with a #hpce suffix, which must be
        // refused. The second click favourites M2 from the recent list, the third unfavourites M1,
        // and the last opens the favourite M2.
        String out = run(APPS + """
                data bos_portal_current_menu {"id":2,"user":5,"appid":"A1","menuid":"M2"}
                sql insert into T_META_MENURUNTIME (fid) values ('M3')
                sql insert into T_META_MENURUNTIME_L (fid, flocaleid, fname) values ('M3', 'zh_CN', 'Invoice')
                data portal_usermarkedmenu {"id":3,"user":5,"bizapp":"ap","menu":"M3"}
                data bos_portal_current_menu {"id":4,"user":5,"appid":"A2","menuid":"M3"}
                open portal_usermarkedmenulist
                navmenu appnavigationmenuap menuClick {"type":"favorite","menuType":"favorite","id":"M9#hpce","appId":"A1"}
                navmenu appnavigationmenuap menuClick {"type":"favorite","menuType":"recentUsed","id":"M2","appId":"A1"}
                navmenu appnavigationmenuap menuClick {"type":"cancelFavorite","menuType":"favorite","id":"M1","appId":"A1"}
                navmenu appnavigationmenuap favoriteItemClick {"id":"M2","appId":"A1"}
                """);
        // Cancelling M1 deletes row 1, then resends both lists: the recent M2 now has isFavorite
        // true and the favourites hold only Book. Opening that favourite shows gl_book and hides
        // the slide panel.
        has(out, "recentlyUsedMenuData [{\"appId\":\"A1\",\"name\":\"Book\",\"menuId\":\"M2\",\"isFavorite\":false}]",
                "favoriteData [{\"appId\":\"A1\",\"cloudId\":\"C1\",\"name\":\"Voucher\",\"id\":\"M1\"}]", "tip: 帮助中心不支持收藏。",
                "save: portal_usermarkedmenu {\"user\":5,\"bizapp\":\"gl\",\"menu\":\"M2\"",
                "delete: portal_usermarkedmenu [1]\ncontrol: appnavigationmenuap recentlyUsedMenuData [{\"appId\":\"A1\",\"name\":\"Book\",\"menuId\":\"M2\",\"isFavorite\":true}]\n"
                        + "control: appnavigationmenuap favoriteData [{\"appId\":\"A1\",\"cloudId\":\"C1\",\"name\":\"Book\",\"id\":\"M2\"}]",
                "showForm: gl_book {}", "client: showSlideBill {\"formId\":\"portal_usermarkedmenulist\",\"show\":false}");
        // A2's favourite and recent rows exist, but the fixture grants carol nothing on A2, so
        // nothing printed from the open onwards may name Invoice.
        lacks(out.substring(out.indexOf("> open")), "Invoice");
    }

    @Test
    void favouritesSettingSavesTheTicksOnlyOnConfirm() {
        // The first dialog ticks row 1 and cancels; the second unticks row 0 (M1), ticks row 1
        // (M2) and confirms.
        String out = run(APPS + """
                open portal_usermarkedmenulist
                navmenu appnavigationmenuap addFavorite {}
                child
                row entryentity 1 marked true
                click btncancel
                navmenu appnavigationmenuap addFavorite {}
                child
                row entryentity 0 marked false
                row entryentity 1 marked true
                click btnok
                """);
        // The counter goes from 1 to 2 on the tick and to 0 after unticking M1. Only the confirm
        // writes: it deletes favourite row 1, saves M2, closes the dialog and refreshes the
        // navigation lists.
        has(out, "value: menuname[1] = Book\ncontrol: label_count_new text 已收藏1个菜单", "control: label_count_new text 已收藏2个菜单\n> click btncancel\nclose:",
                "text 已收藏0个菜单", "> click btnok\ndelete: portal_usermarkedmenu [1]\nsave: portal_usermarkedmenu {\"user\":5,\"bizapp\":\"gl\",\"menu\":\"M2\"",
                "close: portal_collect_setting\ncontrol: appnavigationmenuap recentlyUsedMenuData null\n"
                        + "control: appnavigationmenuap favoriteData [{\"appId\":\"A1\",\"cloudId\":\"C1\",\"name\":\"Book\",\"id\":\"M2\"}]");
        // The dialog lists just M1 and M2 as rows 0 and 1; group G1, which has no form, must not
        // appear.
        lacks(out, "menuname[2]", "= Vouchers");
    }

    @Test
    void schemeListTreeFiltersRowsAllowsOneEnabledGlobalSchemeAndExports() {
        // Cloud c2 holds only the invisible app a3. Row 1 is the disabled global S2 while S1 is
        // already enabled, and row 2 is the app scheme S3.
        String out = run("""
                user 1 admin admin
                data bos_devportal_bizcloud [{"id":"c1","name":{"zh_CN":"Finance"},"seq":1},{"id":"c2","name":{"zh_CN":"HR"},"seq":2}]
                data bos_devportal_bizapp [{"id":"a1","number":"gl","name":{"zh_CN":"Ledger"},"bizcloud":{"id":"c1"},"visible":true,"deploystatus":"2"},{"id":"a2","number":"ap","name":{"zh_CN":"Payables"},"bizcloud":{"id":"c1"},"visible":true,"deploystatus":"2"},{"id":"a3","number":"hr","name":{"zh_CN":"People"},"bizcloud":{"id":"c2"},"visible":false,"deploystatus":"2"}]
                data portal_scheme [{"id":201,"number":"S1","schemetype":"1","pagetype":"main","ismultiorg":"1","enable":"1"},{"id":202,"number":"S2","schemetype":"1","pagetype":"main","ismultiorg":"1","enable":"0"},{"id":203,"number":"S3","name":{"zh_CN":"Ledger home"},"schemetype":"1","pagetype":"app","bizapp":{"id":"a1","number":"gl"},"ismultiorg":"1","enable":"0"},{"id":204,"number":"S4","schemetype":"1","pagetype":"app","bizapp":{"id":"a2","number":"ap"},"ismultiorg":"1","enable":"0"},{"id":205,"number":"S5","schemetype":"1","pagetype":"app","bizapp":{"id":"a3","number":"hr"},"ismultiorg":"1","enable":"0"}]
                open portal_scheme_list appId=bos
                select billlistap 1
                item toolbarap tblenable
                select billlistap 2
                item toolbarap tblenable
                node treeview c2#cloud
                node treeview a2#app
                node treeview c1#cloud
                select billlistap 0
                item toolbarap exportscheme
                """);
        // Enabling S2 gives the one-global-scheme tip, while S3 is saved enabled. The a2 node
        // narrows the list to S4 and c1 to two rows. Exporting row 0 downloads a zip named after
        // S3's name, and the c2 node is absent.
        has(out, "visible: importscheme false\ncontrol: billlistap rows 4", "tip: 只允许启用一个全局方案。",
                "\"number\":\"S3\",\"schemetype\":\"1\",\"bizapp\":{\"number\":\"gl\",\"id\":\"a1\"},\"enable\":\"1\"",
                "focus a2#app:Payables\ncontrol: billlistap rows 1\n  row 0: {\"pagetype\":\"app\",\"ismultiorg\":\"1\",\"number\":\"S4\"",
                "focus c1#cloud:Finance\ncontrol: billlistap rows 2", "openUrl: tempfile/download.do?configKey=temp&id=0/Ledger home-", ".zip&appId=bos&fId=portal_scheme", "no node c2#cloud in treeview");
        // S5 belongs to the invisible app a3, so five rows never show.
        lacks(out, "rows 5");
    }

    @Test
    void personalSchemesAreEnabledOnePerUser() {
        // Personal schemes 301 and 302 belong to user 5 and 303 to user 6. Rows 0 and 1 share one
        // user; rows 0 and 2 do not.
        String out = run("""
                user 1 admin admin
                data portal_scheme [{"id":301,"schemetype":"3","pagetype":"main","ismultiorg":"1","enable":"0","creator":{"id":5}},{"id":302,"schemetype":"3","pagetype":"main","ismultiorg":"1","enable":"0","creator":{"id":5}},{"id":303,"schemetype":"3","pagetype":"main","ismultiorg":"1","enable":"0","creator":{"id":6}}]
                open portal_scheme_list
                select billlistap 0 1
                item toolbarap tblenable
                select billlistap 0 2
                item toolbarap tblenable
                """);
        // The same-user pair gets the tip straight after the first enable; the mixed pair saves
        // 301 and 303 enabled.
        has(out, "> item toolbarap tblenable\ntip: 同一用户，只允许启用一个个性方案。",
                "\"enable\":\"1\",\"id\":301}\nsave: portal_scheme {\"pagetype\":\"main\",\"ismultiorg\":\"1\",\"creator\":{\"id\":6},\"schemetype\":\"3\",\"enable\":\"1\",\"id\":303}\nsuccess: enable");
    }

    @Test
    void groupUsersNeedAnAdminAndAGroupAndAreDeletedOnConfirm() {
        // The first open runs as the non-admin bob. Group 12 starts empty, cal is disabled, and
        // relation 102 links ben to the group numbered default. The script adds with no group
        // selected, adds both picker rows to group 12, removes ann from group 11, then deletes
        // group 11.
        String out = run("""
                user 2 bob
                open portal_group_user_rel
                user 1 admin admin
                data bos_user [{"id":5,"number":"ann","enable":true},{"id":6,"number":"ben","enable":true},{"id":7,"number":"cal","enable":false}]
                data portal_scheme_group [{"id":641718110033824768,"number":"default","name":{"zh_CN":"Default"}},{"id":11,"name":{"zh_CN":"Sales"}},{"id":12,"name":{"zh_CN":"Finance"}}]
                data portal_group_user_rel [{"id":101,"group":{"id":11},"user":{"id":5,"enable":true}},{"id":102,"group":{"id":641718110033824768},"user":{"id":6,"enable":true}}]
                open portal_group_user_rel
                item toolbarap btn_add
                node treeview 12
                item toolbarap btn_add
                child
                select billlistap 0 1
                close
                node treeview 11
                select billlistap 0
                item toolbarap btn_delete
                confirm delete_comfirm OK
                click btndel
                confirm group_bar_del Yes
                """);
        // Each picked user is saved as its own relation before the tree and list refresh. The two
        // confirms delete relation 101 and then group 11, and Finance is the only child printed
        // afterwards.
        has(out, "message: Only an administrator may open this page.", "> item toolbarap btn_add\ntip: 请先选择分组。",
                "control: billlistap rows 2\n  row 0: {\"number\":\"ann\"", "save: portal_group_user_rel {\"user\":5,\"group\":12",
                "save: portal_group_user_rel {\"user\":6,\"group\":12", "success: 保存成功。\ncontrol: treeview update 12:Finance children []\ncontrol: billlistap rows 2",
                "delete: portal_group_user_rel [101]\nsuccess: 成功删除1个用户。", "delete: portal_scheme_group [11]\nsuccess: 删除成功。",
                "children [12:Finance]");
        // The disabled cal gives no third picker row, and relation 102 from another group is not
        // listed.
        lacks(out, "  row 2:", "row 1: {\"id\":102");
    }

    @Test
    void groupUsersGivenByKeyOrIdAreListedAndNotAddedTwice() {
        // Relation 101 stores group and user as bare ids, and 102 stores them as objects with an
        // id; both count as members of group 11.
        String out = run("""
                user 1 admin admin
                data bos_user [{"id":5,"number":"ann","enable":true},{"id":6,"number":"ben","enable":true}]
                data portal_scheme_group {"id":11,"name":{"zh_CN":"Sales"}}
                data portal_group_user_rel [{"id":101,"group":11,"user":5},{"id":102,"group":{"id":11},"user":{"id":6}}]
                open portal_group_user_rel
                node treeview 11
                item toolbarap btn_add
                child
                select billlistap 0
                close
                """);
        // Adding ann again closes the picker with an error and writes nothing.
        has(out, "row 1: {\"id\":102", "close: bos_listf7\nerror: 保存失败，用户已存在。");
        lacks(out, "save: portal_group_user_rel {\"user\":5");
    }

    @Test
    void layoutIsSavedAsASharedSchemeOnceNumberNameAndScopeAreGood() {
        // Scheme 100 is the enabled, editable global main scheme, with card c1 and its config row
        // 201; another scheme already uses the name Taken. Ok is clicked with no number, then with
        // no sharing users, then with the taken name, then with a free name.
        String out = run("""
                user 1 admin admin
                data bos_user {"id":5,"number":"ann"}
                data portal_scheme {"id":100,"name":{"zh_CN":"全局"},"schemetype":"1","pagetype":"main","ismultiorg":"1","enable":true,"isedit":true,"layout":"[{\\"i\\":\\"c1\\",\\"x\\":0,\\"y\\":0,\\"w\\":4,\\"h\\":1}]","creator":{"id":1}}
                data bos_mainpagecardconfig {"id":201,"cardid":"c1","cardtype":"bos_card_billstats","mainpagelayout":100,"config":"{\\"cardType\\":\\"bos_card_billstats\\",\\"menuid\\":\\"m1\\"}"}
                data portal_scheme {"id":201,"number":"S1","name":{"zh_CN":"Taken"}}
                open pc_main_console
                callback showAllCardForm
                item floatmenu saveas
                child pc_main_scheme_saveas
                click ok
                set number SA1
                set name Taken
                click ok
                f7 userids 5
                click ok
                set name Sales desk
                click ok
                """);
        // The saved scheme gets the first generated id, type 2, page type main, the chosen user in
        // userids and scheme 100's layout verbatim. The c1 card config is copied for user 1 before
        // the grid refreshes and the dialog closes.
        has(out, "> click ok\ntip: 方案编码不能为空。", "> click ok\ntip: 请选择方案的共享范围。", "tip: 名称已存在，请修改。",
                "save: portal_scheme {\"id\":1000000000000000001,\"number\":\"SA1\",\"name\":{\"zh_CN\":\"Sales desk\"}", "\"schemetype\":\"2\"",
                "\"pagetype\":\"main\"", "\"userids\":[{\"fbasedataId\":{\"number\":\"ann\",\"id\":5}}]", "\"layout\":\"[{\\\"i\\\":\\\"c1\\\",\\\"x\\\":0,\\\"y\\\":0,\\\"w\\\":4,\\\"h\\\":1}]\"",
                "save: bos_mainpagecardconfig {\"cardid\":\"c1\",\"user\":1,\"cardtype\":\"bos_card_billstats\"",
                "success: 保存成功。\ncontrol: gridcontainerap trigger\nclose: pc_main_scheme_saveas");
    }

    @Test
    void userOutsideTheSchemeAdminsPicksOnlyUsersOfHisDepartments() {
        // Runs as cal, who sits in department 10; its child 11 holds ann, and ben is in the
        // unrelated department 12.
        String out = run("""
                data bos_org [{"id":10,"number":"hq"},{"id":11,"number":"sales","parent":10},{"id":12,"number":"ops"}]
                data bos_user [{"id":5,"number":"ann","entryentity":[{"dpt":{"id":11}}]},{"id":6,"number":"ben","entryentity":[{"dpt":{"id":12}}]},{"id":7,"number":"cal","entryentity":[{"dpt":{"id":10}}]}]
                user 7 cal
                open pc_main_console
                open pc_main_scheme_saveas
                f7 userids
                """);
        // The picker covers department 10 and its child 11, so ann and cal appear but ben does
        // not.
        has(out, "f7 row: {\"number\":\"ann\"", "f7 row: {\"number\":\"cal\"");
        lacks(out, "f7 row: {\"number\":\"ben\"");
    }

    @Test
    void schemeMarkUpgradeMovesTheMenusOfTheCards() {
        // Card 1 holds menu, app id and app number at top level, card 2 keeps M1 as a key inside a
        // nested JSON string, and card 3 names only M2.
        String out = run("""
                data bos_mainpagecardconfig [{"id":1,"config":"{\\"menuid\\":\\"M1\\",\\"appid\\":\\"A1\\",\\"appnum\\":\\"gl\\"}"},{"id":2,"config":"{\\"config\\":\\"{\\\\\\"M1\\\\\\":{\\\\\\"cache_sel_menuId\\\\\\":\\\\\\"M1\\\\\\"}}\\"}"},{"id":3,"config":"{\\"menuid\\":\\"M2\\"}"}]
                upgrade kd.bos.upgradeservice.SchemeMarkUpgradeSevice
                """);
        // Card 1 becomes M91, A9 and glx, card 2's nested key becomes M91 alongside A9, and the
        // count of two shows card 3 left unchanged.
        has(out, "save: bos_mainpagecardconfig {\"id\":1,\"config\":\"{\\\"appnum\\\":\\\"glx\\\",\\\"appid\\\":\\\"A9\\\",\\\"menuid\\\":\\\"M91\\\"}\"}",
                "{\\\\\\\"M91\\\\\\\":{", "\\\\\\\"A9\\\\\\\"",
                "result: true transform menus of 2 cards");
    }
}
