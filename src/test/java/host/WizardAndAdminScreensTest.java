/*
 * Drives four admin screens through text scripts: a password strategy list that assigns users
 * picked from an org tree, the online-user report with its charts and forced logout, the card
 * wizard that saves personal cards, and the login page setup with uploaded packages and pictures.
 * Each test stores its data with data commands, replays clicks, field values and tree or chart
 * picks, then asserts fragments of the printed log with has and forbidden ones with lacks. The zip
 * helper writes small archives into a JUnit temporary folder so that upload reads real files.
 */
package host;

import static host.Scripts.has;
import static host.Scripts.lacks;
import static host.Scripts.run;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Screens: card wizard, login page configuration, assigning users by org tree, online users. */
class WizardAndAdminScreensTest {
    @Test
    void usersPickedForAStrategyAreAssignedAndListedByDepartment() {
        // Ann sits in Sales north under Sales, Bob in Research and Cid in no department, so the
        // Sales branch with its children and the unassigned node each have one user to find. The
        // assign form is reached by child after tb_assign, and the picker by a second child after
        // tblnew_assign.
        String out = run("""
                data bos_org {"id":100,"number":"HQ","name":"Head office"}
                data bos_org {"id":110,"number":"SAL","name":"Sales","parent":100}
                data bos_org {"id":111,"number":"SAL-N","name":"Sales north","parent":110}
                data bos_org {"id":120,"number":"RD","name":"Research","parent":100}
                data perm_pswstrategy {"number":"PS01","name":"Strong"}
                data bos_user {"id":21,"number":"ann","name":"Ann","enable":true,"entryentity":[{"dpt":111}]}
                data bos_user {"id":22,"number":"bob","name":"Bob","enable":true,"entryentity":[{"dpt":120}]}
                data bos_user {"id":23,"number":"cid","name":"Cid","enable":true}
                open perm_pswstrategy_list
                select billlistap 0
                item toolbar tb_assign
                child
                item toolbarap tblrefresh_assign
                item toolbarap tblnew_assign
                child
                select billlistap 0 2
                close
                node treeview 110
                set chkincludechild true
                node treeview noOrg
                """);
        // Picking rows 0 and 2 saves user 23 with the strategy's id before the success message;
        // clicking Sales with child departments included lists one row, ann from Sales north; the
        // noOrg node takes the focus and lists one row, cid.
        has(out, "value: pwdrnumber = PS01", "control: treeview nodes cleared",
                "\"id\":23,\"pswstrategy_id\":1000000000000000001}\nsuccess: 分配成功。",
                "control: treeview children of 100 [110:Sales, noOrg:未分配部门]",
                "value: chkincludechild = true\ncontrol: billlistap rows 1\n  row 0: {\"number\":\"ann\"",
                "focus noOrg:未分配部门\ncontrol: billlistap rows 1\n  row 0: {\"number\":\"cid\"");
        // Research, though a child of head office, must not appear anywhere in the log, and no
        // command may end in an exception.
        lacks(out, "120:Research", "exception:");
    }

    @Test
    void onlineUsersAreChartedByDayAndRangeAndASessionIsEnded() {
        // Carol logs in on the web on 12-02 and out again, then in on the web on 12-03 as g5, the
        // id of her bos_session row; Dave logs in on mobile on 12-03. Each message goes straight
        // to the consumer, which records what the report later charts.
        String out = run("""
                data bos_user {"id":5,"number":"carol","name":"Carol"}
                data bos_user {"id":6,"number":"dave","name":"Dave"}
                data bos_session {"id":"g5","userid":"5","username":"carol"}
                mq kd.bos.smc.user.mq.OnlineMaxNumberConsumer {"login":true,"type":"web","sessionId":"s0","sessionInfo":{"userid":"5","client":"web","loginTime":"2026-12-02 09:00:00","sessionId":"s0"}}
                mq kd.bos.smc.user.mq.OnlineMaxNumberConsumer {"logout":true,"sessionId":"s0"}
                mq kd.bos.smc.user.mq.OnlineMaxNumberConsumer {"login":true,"type":"web","sessionId":"g5","sessionInfo":{"userid":"5","username":"carol","client":"web","loginTime":"2026-12-03 08:00:00","sessionId":"g5"}}
                mq kd.bos.smc.user.mq.OnlineMaxNumberConsumer {"login":true,"type":"mobile","sessionId":"g6","sessionInfo":{"userid":"6","client":"mobile","loginTime":"2026-12-03 09:30:00","sessionId":"g6"}}
                open bos_smc_onlineuser_new
                set radiogroup_num web
                tab tabap tabpage_online_detail
                set daterangefield1_startdate 2026-12-01
                set daterangefield1_enddate 2026-12-05
                point chart_online_detail 12-02
                tab tabap tabpage_online_max
                set daterangefield_startdate_m 2025-01-01
                set daterangefield_enddate_m 2026-12-18
                set daterangefield_startdate_m 2026-12-02
                set daterangefield_enddate_m 2026-12-04
                tab tabap tabpage_noline_time
                set daterangefield_startdate 2026-12-02
                set daterangefield_enddate 2026-12-03
                point chart_online_time 12-03
                tab tabap tabpage_online_num
                item toolbarap baritemap_logoutuser
                select entryentity 0
                item toolbarap baritemap_logoutuser
                confirm logoutUser Yes
                """);
        // Two users show until the web filter leaves only Carol; the detail chart over five days
        // counts 1 on 12-02 and 2 on 12-03, and its point on 12-02 lists user 5; the range from
        // 2025-01-01 ends in an error for spanning over a year before the three-day range is
        // charted; logout first asks for a selected row, then after the confirm deletes session g5
        // and sends user 5 a notice.
        has(out, "control: online_num text 2\nvalue: userid[0] = 6", "control: online_num text 1\nvalue: userid[0] = 5",
                "chart x [12-01, 12-02, 12-03, 12-04, 12-05] y [0, 1, 2, 0, 0]", "> point chart_online_detail 12-02\nvalue: userid_detail[0] = 5",
                "error: 时间跨度不能超过一年，请重新选择。", "chart x [12-02, 12-03, 12-04] y [12-02=1, 12-03=3, 12-04=3]",
                "chart x [12-02, 12-03] y [1, 2]", "value: onlinetime_count[0] = 40.00", "value: onlinetime_count[1] = 14.50",
                "tip: 请选择要执行的数据。", "delete: bos_session [g5]\nsent: user 5: 您的账号已于", "success: 注销成功。");
        lacks(out, "exception:");
    }

    @Test
    void aPersonalCardIsMadeFromAChangedCardOnly() {
        // Both cards belong to app hr and none to fi. The first pass clicks next before choosing a
        // type, then picks a type through imageap2, takes the statistics card unchanged and goes
        // back from the last page once; the second pass starts from the app tab, takes the second
        // card, the link card, and retitles it.
        String out = run("""
                user 2 admin admin
                lang en_US
                data bos_devportal_bizapp {"id":"app1","number":"hr","name":{"zh_CN":"人事"}}
                data bos_devportal_bizapp {"id":"app2","number":"fi","name":{"zh_CN":"财务"}}
                data bos_devp_entity {"id":"c1","number":"C001","name":{"zh_CN":"订单统计","en_US":"Order count"},"type":"ListStatisticsCard","formid":"bos_card_billstats","appid":{"id":"app1"},"label":"orders","isshowtitlearea":true,"titleimg":"/images/t.png"}
                data bos_devp_entity {"id":"c2","number":"C002","name":{"zh_CN":"链接"},"type":"LinkCard","formid":"bos_card_link","appid":{"id":"app1"},"label":"links","isshowtitlearea":false,"titleimg":"/images/l.png"}
                open bos_card_new
                click btnnext1
                click imageap2
                click btnnext1
                child flexpanelap15
                select billlistap 0
                parent
                click btnnext2
                click btnnext3
                click btnlast4
                click btnfinish
                open bos_card_new
                tab tabap tabpageap1
                child flexpanelap8
                select billlistap 0
                parent
                click btnnext1
                child flexpanelap15
                select billlistap 1
                parent
                click btnnext2
                click btnnext3
                set title My links
                click btnfinish
                """);
        // The unchanged statistics card closes the wizard with isnewpersonalcard false and its
        // template form, while the retitled link card, which has no configuration page, is saved
        // for user 2 as personal card C002 named My links with isnewpersonalcard true.
        has(out, "control: billlistap rows 1\n  row 0: {\"number\":\"hr\"", "tip: 请选择一个卡片类型！",
                "value: title = Order count\nvalue: label = orders\nvalue: isshowtitlearea = true",
                "showForm: bos_card_billstatsconfig {\"titleimg\":\"/images/t.png\",\"cardtemplateformid\":\"bos_card_billstats\"",
                "tip: 刚配置的卡片配置信息将清空！", "\"isnewpersonalcard\":false,\"cardtemplate\":\"bos_card_billstats\"}\nclose: bos_card_new",
                "control: billlistap rows 2", "message: 此卡片没有参数配置页面！",
                "save: bos_card_personalcard {\"userid\":2,\"number\":\"C002\",\"name\":\"My links\"",
                "\"isnewpersonalcard\":true,\"cardtemplate\":\"bos_card_link\"}");
        // No card may be saved under the unchanged title Order count.
        lacks(out, "\"name\":\"Order count\",\"formid\"");
    }

    /**
     * Writes a zip at dir/name with one entry per given name, each holding its own name as bytes;
     * an IOException goes to the calling test.
     */
    private static Path zip(Path dir, String name, String... entries) throws IOException {
        Path zip = dir.resolve(name);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes());
            }
        }
        return zip;
    }

    @Test
    void theLoginPageIsConfiguredWithFilesImagesAndLinksByThoseAllowedTo(@TempDir Path dir) throws IOException {
        // bad.zip carries run.exe beside index.js and must be refused on save; custom.zip holds
        // only the desktop and mobile scripts and a stylesheet.
        Path bad = zip(dir, "bad.zip", "index.js", "run.exe");
        Path good = zip(dir, "custom.zip", "index.js", "index_m.js", "site.css");
        // The picture is three arbitrary bytes, since upload only reads and stores whatever the
        // file holds.
        Path bg = Files.write(dir.resolve("bg.png"), new byte[] {1, 2, 3});
        // User 7 without rights tries to save first; then the admin saves after the bad package,
        // after the good package and picture while no bos_isv row exists, again once it is stored,
        // and after a link is returned from the link form; reopening the screen and the link zone
        // shows what was stored.
        String out = run("""
                user 7 editor
                data bos_appparameter {"id":"83bfebc8000037ac","open_sms_login":true}
                open sys_login_config
                set welcomemsg {"zh_CN":"欢迎","en_US":"Welcome"}
                click save
                user 2 admin admin
                upload filepanel %s
                click save
                upload filepanel %s
                upload bgimg %s
                click save
                data bos_isv {"id":"isv01"}
                click save
                click linkzoon
                child
                return {"value":{"linkData":[{"name":"Help","url":"https://help.example.com"}]}}
                click save
                close
                open sys_login_config
                click linkzoon
                """.formatted(bad, good, bg));
        // With open_sms_login set the user source list offers two items; then come, in script
        // order, the permission error, the refused package with its operation log, the failure for
        // the empty developer id, the files message, picture name, background path and success of
        // the accepted save, and last the reloaded welcome text, file list and links.
        has(out, "control: defaultusersourcetype items [2=平台账号, 4=短信验证码]", "error: 无“登录页配置”的“保存”权限，请联系管理员。",
                "error: 上传的压缩包包含了非法文件类型(run.exe)，请处理。\nlog: sys_login_config 修改保存 修改登录页配置保存失败。",
                "message: 保存失败。 开发商标识为空，保存失败。", "sent: mc files _tenant_login_config_tenant1_attachfiles [{\"destPath\":\"globalfiles\"",
                "\"imageNames\":[\"bgimgtenant1.png\"]", "\"bgimg\":\"tenant1/images/bg.png\"", "success: 保存成功。",
                "\"linkdata\":\"[{\\\"name\\\":\\\"Help\\\"", "value: welcomemsg = {\"en_US\":\"Welcome\",\"zh_CN\":\"欢迎\"}",
                "control: filepanel files [{\"uid\":\"rc-upload-2\"", "showForm: sys_linksetting {\"linkData\":[{\"name\":\"Help\"");
        lacks(out, "exception:");
    }
}
