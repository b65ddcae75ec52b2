// Host stand-in: the languages an account offers: the stored inte_language objects.
package kd.bos.login.user;

import java.util.List;
import java.util.stream.Collectors;
import kd.bos.dc.api.model.Account;
import kd.bos.login.model.Language;
import kd.bos.orm.ORM;

public class LanguageService {
    public static List<Language> getAllLanguage(Account account) {
        return ORM.create().load("inte_language", null, null, -1).stream()
                .map(d -> new Language(d.getString("number"))).collect(Collectors.toList());
    }
}
