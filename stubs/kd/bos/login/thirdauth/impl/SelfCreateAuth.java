// Host stand-in: the platform's own login check: the stored user (bos_user) whose number, phone or
// e-mail is the login name, and whose stored password ("password", plain or encoded) is the one given.
package kd.bos.login.thirdauth.impl;

import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.encrypt.Encrypters;
import kd.bos.login.thirdauth.UserAuthResult;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class SelfCreateAuth {
    public static UserAuthResult loginByUserAndPassword(String name, String password, Account account, Map<String, String> userInfo) {
        if (name == null || password == null) return new UserAuthResult(false);
        QFilter byName = new QFilter("number", "=", name).or(new QFilter("phone", "=", name)).or(new QFilter("email", "=", name));
        for (DynamicObject user : ORM.create().load("bos_user", new QFilter[]{byName}, null, -1)) {
            if (password.equals(Encrypters.decode(user.getString("password")))) return new UserAuthResult(true);
        }
        return new UserAuthResult(false);
    }
}
