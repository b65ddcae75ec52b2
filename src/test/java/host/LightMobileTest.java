/*
 * Scripts the mobile light-app pages and checks their transcripts. The home page shows a tile for
 * each enabled app. The manage page lists apps with a detail arrow, and the detail page deletes an
 * app or opens the modify form. The modify form edits the name, type, icon and target page. When a
 * child page closes, its parent rebuilds its tiles into a fresh panel and hides the old one.
 */
package host;

import static host.Scripts.has;
import static host.Scripts.lacks;
import static host.Scripts.run;

import org.junit.jupiter.api.Test;

/** Light apps on mobile: home tiles, manage list, detail, edit, icon picker, page picker. */
class LightMobileTest {
    /**
     * App 101 opens a form and app 102 opens a URL. App 103 has enable 0, so it must never get a
     * tile.
     */
    private static final String APPS = """
            data mobile_light_app {"id":101,"appname":{"zh_CN":"报销"},"iconurl":"/icons/bx.png","formtype":"1","formnum":"er_mob_home","enable":"1"}
            data mobile_light_app {"id":102,"appname":{"zh_CN":"官网"},"iconurl":"/icons/web.png","formtype":"2","formnum":"site.html","enable":"1"}
            data mobile_light_app {"id":103,"appname":{"zh_CN":"旧应用"},"iconurl":"/icons/old.png","formtype":"1","formnum":"old_form","enable":"0"}
            """;
    /**
     * Cloud c1 holds the visible app a1, with one group of two pages, and the hidden app a3. Cloud
     * C2 holds app a2, which has no groups.
     */
    private static final String PAGES = """
            data bos_devportal_bizcloud {"id":"c1","name":{"zh_CN":"财务云"},"visible":true}
            data bos_devportal_bizcloud {"id":"C2","name":{"zh_CN":"人力云"},"visible":true}
            data bos_devportal_bizapp {"id":"a1","name":{"zh_CN":"费用报销"},"bizcloud":{"id":"c1"},"visible":true,"functionpackets":[{"id":"g1","name":{"zh_CN":"报销单"},"pages":[{"number":"er_trip","name":{"zh_CN":"差旅报销单"}},{"number":"er_daily","name":{"zh_CN":"日常报销单"}}]}]}
            data bos_devportal_bizapp {"id":"a2","name":{"zh_CN":"人员"},"bizcloud":{"id":"C2"},"visible":true}
            data bos_devportal_bizapp {"id":"a3","name":{"zh_CN":"隐藏"},"bizcloud":{"id":"c1"},"visible":false}
            """;

    /**
     * User zhang is not an admin. Clicking a tile opens its form, or its URL prefixed with the
     * host's base address. The manage link only matters once the admin reopens the home page.
     */
    @Test
    void homeShowsEnabledAppsOpensThemAndOffersManagementToAdminsOnly() {
        String out = run("user 2 zhang\n" + APPS + """
                open mobile_light_app_home
                click 101
                click 102
                user 1 admin admin
                open mobile_light_app_home
                click label_manage
                """);
        // Each tile is an image keyed by the app id with a label. The tiles are inserted as
        // homeflexcontent1 while the empty homeflexcontent0 is hidden.
        has(out, "control: labelap_101 text 报销\ncontrol: 102 url /icons/web.png\ncontrol: labelap_102 text 官网\n"
                + "control: flexcontent insert 0 [homeflexcontent1[flexap101[101(图片), labelap_101(报销)], flexap102[102(图片), labelap_102(官网)]]]\nvisible: homeflexcontent0 false\nvisible: flexpanelap4 false\n",
                "> click 101\nshowForm: er_mob_home {}", "openUrl: http://127.0.0.1:8080/ierp/site.html",
                "visible: homeflexcontent0 false\n> click label_manage\nshowForm: mobile_light_app_manage {}");
        lacks(out, "text 旧应用");
    }

    /**
     * The add form is closed without saving. Both closes still make the parent page rebuild its
     * panel, with the panel index bumped to 2.
     */
    @Test
    void manageOpensAnAppsDetailAndAnAddLeftUnsavedSavesNothing() {
        // Clicking vectorap_102 opens the detail of app 102.
        String out = run("user 1 admin admin\n" + APPS + """
                open mobile_light_app_home
                click label_manage
                child
                click vectorap_102
                child
                close
                click image_add_app
                child
                set appname 新闻
                click button_close
                click flexreturn
                """);
        // The detail form gets the app's name, pk and tile key. The manage and home pages each
        // insert a new panel numbered 2 and hide panel 1.
        has(out, "showForm: mobile_light_app_show {\"formName\":\"官网\",\"pk\":102,\"flexKey\":\"flexap102\"}\ncontrol: label_app_name text 官网",
                "showForm: mobile_light_app_modify {}", "insert 0 [manageflexcontent2[flexap101[flexap1101[101(图片), labelap_101(报销)], vectorap_101], flexap102[flexap1102[102(图片), labelap_102(官网)], vectorap_102]]]\nvisible: manageflexcontent1 false\nclose: mobile_light_app_modify",
                "insert 0 [homeflexcontent2[flexap101[101(图片), labelap_101(报销)], flexap102[102(图片), labelap_102(官网)]]]\nvisible: homeflexcontent1 false\nclose: mobile_light_app_manage");
        // Because the add form was closed, no save happens.
        lacks(out, "success: 保存成功。");
    }

    /**
     * Answering No leaves app 101 in place. Answering Yes deletes it, returns its details and
     * hides its tile on the manage page.
     */
    @Test
    void detailDeletesOnlyWhenConfirmedAndItsModifyRefreshesTheList() {
        // The modify form is opened from the detail of app 102 and saved with a new name.
        String out = run("user 1 admin admin\n" + APPS + """
                open mobile_light_app_manage
                click labelap_101
                child
                click label_delete
                confirm delete_form No
                click label_delete
                confirm delete_form Yes
                click labelap_102
                child
                click label_modify
                child
                set appname 新闻
                click button_save
                """);
        // A URL app's formnum is shown in the url field. The save keeps formtype, icon and formnum
        // and changes only the name. The manage list is rebuilt with only 102, and both the detail
        // and modify forms close.
        has(out, "[delete_form] YesNo\n> confirm delete_form No\n> click label_delete",
                "delete: mobile_light_app [101]\nreturn: {\"formName\":\"报销\",\"pk\":101,\"flexKey\":\"flexap101\"}\nclose: mobile_light_app_show\nvisible: flexap101 false",
                "showForm: mobile_light_app_modify {\"pk\":102}", "value: url = site.html",
                "\"appname\":{\"zh_CN\":\"新闻\"},\"formtype\":\"2\",\"enable\":true,\"iconurl\":\"/icons/web.png\",\"id\":102,\"formnum\":\"site.html\"}",
                "control: labelap_102 text 新闻\ncontrol: flexcontent insert 0 [manageflexcontent2[flexap102[flexap1102[102(图片), labelap_102(新闻)], vectorap_102]]]\nvisible: manageflexcontent1 false\nclose: mobile_light_app_show\nclose: mobile_light_app_modify");
    }

    /**
     * Deleting app 101 leaves no enabled app. Returning home then hides the tile panel without
     * inserting a new one.
     */
    @Test
    void deletingTheLastAppHidesItsTileOnTheHome() {
        String out = run("""
                user 1 admin admin
                data mobile_light_app {"id":101,"appname":{"zh_CN":"报销"},"iconurl":"/icons/bx.png","formtype":"1","formnum":"er_mob_home","enable":"1"}
                open mobile_light_app_home
                click label_manage
                child
                click 101
                child
                click label_delete
                confirm delete_form Yes
                click flexreturn
                """);
        // The transcript shows the home page hiding homeflexcontent1 while the manage page is
        // still current, before it closes.
        has(out, "> click flexreturn\ncurrent: mobile_light_app_manage\nvisible: homeflexcontent1 false\nclose: mobile_light_app_manage");
    }

    /**
     * Choosing formtype 2 makes the url field mandatory and swaps the form picker for the URL
     * field. The URL is saved into formnum, enable is set to true and the app gets the generated
     * id ...0001.
     */
    @Test
    void aNewLinkAppNeedsItsUrlAndShowsOnTheHomeTiles() {
        // The final click uses the generated id because each home tile is keyed by its app's id.
        String out = run("""
                user 1 admin admin
                open mobile_light_app_home
                click label_manage
                child
                click label_add_app
                child
                set appname 新闻
                set formtype 2
                set url news.html
                click button_save
                click flexreturn
                click 1000000000000000001
                """);
        // The new tile appears on the home page. Clicking it opens news.html under the host's base
        // address.
        has(out, "value: formtype = 2\ncontrol: url mustInput true\nvisible: flexform false\nvisible: flexurl true",
                "save: mobile_light_app {\"appname\":{\"zh_CN\":\"新闻\"},\"formtype\":\"2\",\"formnum\":\"news.html\",\"enable\":true,\"id\":1000000000000000001}\nsuccess: 保存成功。",
                "control: labelap_1000000000000000001 text 新闻\ncontrol: flexcontent insert 0 [homeflexcontent1[flexap1000000000000000001[1000000000000000001(图片), labelap_1000000000000000001(新闻)]]]",
                "openUrl: http://127.0.0.1:8080/ierp/news.html");
    }

    /**
     * Only pictures in the shortcut_entrance category are offered, so the background picture is
     * never listed. Closing the picker without a choice leaves the icon unchanged.
     */
    @Test
    void iconPickerListsShortcutIconsAndAClosedPickerKeepsTheIcon() {
        // The picker is opened twice, first from imageap and then from vectorap. The second time,
        // picture 201 is chosen and the form is saved.
        String out = run("""
                data ide_pictureresediter {"id":201,"fname":"报销","furl0":"/icons/bx.png","categoryid":{"id":1,"number":"shortcut_entrance"}}
                data ide_pictureresediter {"id":203,"fname":"背景","furl0":"/images/bg.png","categoryid":{"id":2,"number":"background"}}
                open mobile_light_app_modify
                click imageap
                child
                click button_close
                click vectorap
                child
                click 201
                click button_save
                """);
        // Choosing 201 returns its id, and the modify form sets imageap to that picture's URL. The
        // save then stores it as iconurl.
        has(out, "showForm: mobile_light_app_icon {}\ncontrol: 201 url /icons/bx.png\ncontrol: flexcontent insert 0 [flexap201[201(报销)]]\n> child",
                "> click button_close\nclose: mobile_light_app_icon\n> click vectorap",
                "return: 201\nclose: mobile_light_app_icon\ncontrol: imageap url /icons/bx.png", "\"iconurl\":\"/icons/bx.png\"");
        // The background picture's URL never reaches any control.
        lacks(out, "url /images/bg.png");
    }

    /**
     * The picker steps from cloud to app to group to page, and labelreturn steps back one level.
     * Hidden app a3 is never offered.
     */
    @Test
    void pagePickerStepsCloudAppGroupPageAndGoesBackAfterAWrongCloud() {
        // C2 is chosen first and abandoned with labelreturn, then c1 leads to app a1, group g1 and
        // page er_trip.
        String out = run("user 1 admin admin\n" + PAGES + """
                open mobile_light_app_modify
                set formtype 1
                click label_default
                child
                click C2
                click labelreturn
                click c1
                click a1
                click g1
                click er_trip
                click labelconfirm
                click button_save
                """);
        // Each level's prompt label changes (请选择应用 for apps, 请选择云 back at clouds). Choosing
        // er_trip shows the confirm panel and that page's mark in one visibility call. The
        // confirmation returns the page, which fills label_form and is saved as formnum er_trip.
        has(out, "control: c1 text 财务云\ncontrol: C2 text 人力云", "control: labelcloud text 请选择应用\n", "control: a2 text 人员",
                "control: labelcloud text 请选择云\n", "control: a1 text 费用报销", "control: g1 text 报销单",
                "control: er_daily text 日常报销单\ncontrol: er_trip text 差旅报销单", "visible: flexconfirm,veer_trip true",
                "return: {\"number\":\"er_trip\",\"name\":\"差旅报销单\",\"id\":\"er_trip\"}\nclose: mobile_light_app_page\ncontrol: label_form text 差旅报销单",
                "\"formtype\":\"1\",\"formnum\":\"er_trip\"");
        // Hidden app a3 never gets a label.
        lacks(out, "text 隐藏");
    }

    /**
     * Stored app 101 opens with its form er_mob_home, shown by its entity name. After a new page
     * is picked, switching to a URL and back to a form shows the picked page, not the stored one.
     */
    @Test
    void aPagePickedForAStoredAppStaysShownWhenTheTypeIsSwitchedBack() {
        // The bos_entityobject seeds supply the display names for the stored form and for the
        // picked page.
        String out = run("user 1 admin admin\n" + APPS + PAGES + """
                data bos_entityobject [{"id":"er_mob_home","number":"er_mob_home","name":{"zh_CN":"报销首页"}},{"id":"er_trip","number":"er_trip","name":{"zh_CN":"差旅报销单"}}]
                open mobile_light_app_modify pk=101
                click label_form
                child
                click c1
                click a1
                click g1
                click er_trip
                click labelconfirm
                set formtype 2
                set formtype 1
                """);
        // Switching back to formtype 1 shows the form area and label_form, hides label_default,
        // and restores the text 差旅报销单.
        has(out, "control: label_form text 报销首页\n", "> set formtype 1\nvalue: formtype = 1\nvisible: flexurl false\nvisible: flexform true\n"
                + "visible: label_form true\nvisible: label_default false\ncontrol: label_form text 差旅报销单");
    }
}
