package host;

import static host.Scripts.has;
import static host.Scripts.lacks;
import static host.Scripts.run;

import org.junit.jupiter.api.Test;

/** Area B screens: B3 card wizard, B6 login page configuration, B8 assigning users by org tree, B12 online users. */
class AreaBScreensTest {
    @Test
    void usersPickedForAStrategyAreAssignedAndListedByDepartment() {
        String out = run("""
                data bos_org {"id":100,"number":"HQ","name":"Head office"}
                data bos_org {"id":110,"number":"SAL","name":"Sales","parent":100}
                data bos_org {"id":111,"number":"SAL-N","name":"Sales north","parent":110}
                data bos_org {"id":120,"number":"RD","name":"Research","parent":100}
                data perm_pswstrategy {"id":1900000000000000001,"number":"PS01","name":"Strong"}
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
        has(out, "value: pwdrnumber = PS01", "control: treeview nodes cleared",
                "\"id\":23,\"pswstrategy_id\":1900000000000000001}\nsuccess: 分配成功。",
                "control: treeview children of 100 [110:Sales, noOrg:未分配部门]",
                "value: chkincludechild = true\ncontrol: billlistap rows 1\n  row 0: {\"number\":\"ann\"",
                "focus noOrg:未分配部门\ncontrol: billlistap rows 1\n  row 0: {\"number\":\"cid\"");
        lacks(out, "120:Research", "exception:");
    }
}
