/*
 * Feeds scripts to Scripts.run and checks the printed log with has and assertEquals. The seal test
 * seeds subjects and company authorizations with SQL, upgrades twice and reads back t_bos_ec_seal;
 * the permission test grants carol the old item and dave a role, upgrades, then asks
 * checkPermission four times.
 */
package host;

import static host.Scripts.has;
import static host.Scripts.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Upgrade services, run as the host's upgrade runs them. */
class UpgradesTest {
    @Test
    void sealsOfSubjectsAndCompaniesAreCopiedOnce() {
        // Subject 2 has no seal, so the rows expected are subject 1 as type 1 and company 7 as
        // type 2; running the same upgrade twice tests that a seal already copied is skipped.
        String out = run("""
                sql insert into t_ec_contractsubject (fid, fcompanyseal, fsignatureid) values (1, '/seal/a.png', 'S1'), (2, null, null)
                sql insert into t_ec_companyauth (fid, fcompanyseal, fsignatureid) values (7, '/seal/b.png', 'S7')
                upgrade kd.bos.upgradeservice.ECSealUpgradeService
                upgrade kd.bos.upgradeservice.ECSealUpgradeService
                sql select fsubjecttype, fsubjectid, fsignatureid from t_bos_ec_seal
                """);
        has(out, "result: true executeInsertSql isSuccess:true", "  row: {fsubjecttype=1, fsubjectid=1, fsignatureid=S1}",
                "  row: {fsubjecttype=2, fsubjectid=7, fsignatureid=S7}");
        // Splitting on the insert text yields one piece more than its matches, so 3 pieces means
        // exactly two inserts over both runs.
        assertEquals(3, out.split("INSERT INTO t_bos_ec_seal").length, "the second run copies nothing");
    }

    @Test
    void holdersOfTheOldItemGetTheNewOnes() {
        String out = run("""
                user 4 dave
                grant role 1
                user 3 carol
                grant 47150e89000000ac contractsubject
                upgrade kd.bos.upgradeservice.PortalPermItemUpgradeService
                call kd.bos.servicehelper.permission.PermissionServiceHelper checkPermission [3, null, "contractsubject", "3GIA8GE7UIG+"]
                call kd.bos.servicehelper.permission.PermissionServiceHelper checkPermission [3, null, "companyauth", "3GLAGM7QG9C0"]
                call kd.bos.servicehelper.permission.PermissionServiceHelper checkPermission [4, null, "bos_shortcuts", "3GRUDK+N10A2"]
                call kd.bos.servicehelper.permission.PermissionServiceHelper checkPermission [3, null, "bos_shortcuts", "3GRUDK+N10A2"]
                """);
        // After the upgrade carol passes contractsubject but not companyauth, and dave passes
        // bos_shortcuts while carol does not.
        has(out, "result: true null\nresult: true null", "\"contractsubject\", \"3GIA8GE7UIG+\"]\nresult: true",
                "\"companyauth\", \"3GLAGM7QG9C0\"]\nresult: false", "[4, null, \"bos_shortcuts\", \"3GRUDK+N10A2\"]\nresult: true",
                "[3, null, \"bos_shortcuts\", \"3GRUDK+N10A2\"]\nresult: false");
    }
}
