// Host stand-in: the platform's second confirmation of operations. Before an operation runs, the
// host looks for an enabled scheme (entity operate_scheme) of the view's entity that names the
// operation; if there is one, the operation waits and the scheme's dialog opens from the view with
// entityId, operationkey, operateoption and pageid: 0 the password (bos_userpdconfirm), 1 an SMS code
// (bos_verifycode), 2 an e-mail code (bos_verifyemail); a user without the phone or e-mail that the
// mode needs is shown where to bind one (bos_confirm_binduserinfo). The dialog runs the operation
// again with the variable "confirmsource", which passes; so does an operation confirmed before in
// the session when the scheme asks only once (authonce). The schemes are read from the store each
// time, so there is no cached copy to clear.
package kd.bos.login.auth;

import java.util.Arrays;
import java.util.Map;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.login.util.cache.CacheLoginUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class OpSecondConfirmService {
    private static final String[] FORMS = {"bos_userpdconfirm", "bos_verifycode", "bos_verifyemail"};
    private static final String[] CHANNELS = {null, "phone", "email"};

    public void clearType() {
    }

    /** True when the operation waits for a confirmation dialog that this opened. */
    public static boolean waitsForConfirm(IFormView view, String opKey, OperateOption option) {
        if (option.containsVariable("confirmsource")) return false;
        String entity = view.getEntityId();
        for (DynamicObject scheme : ORM.create().load("operate_scheme", new QFilter[]{new QFilter("formnumber", "=", entity)}, null, -1)) {
            String ops = scheme.getString("verifyoperate");
            if (scheme.getInt("enable") != 1 || ops == null || !Arrays.asList(ops.split(",")).contains(opKey)) continue;
            String session = RequestContext.get().getGlobalSessionId();
            if (scheme.getBoolean("authonce") && CacheLoginUtils.getAttribute(entity + opKey, session) != null) return false;
            int mode = scheme.getInt("verifymode");
            FormShowParameter p = new FormShowParameter();
            p.getOpenStyle().setShowType(ShowType.Modal);
            DynamicObject user = ORM.create().loadSingle(RequestContext.get().getCurrUserId(), "bos_user");
            String channel = CHANNELS[mode];
            if (channel != null && (user == null || user.getString(channel) == null || user.getString(channel).isEmpty())) {
                p.setFormId("bos_confirm_binduserinfo");
                p.setCustomParam("userBindConfirmText", "This operation must be confirmed by a code sent to your " + channel
                        + ", but your account has none.");
                p.setCustomParam("userBindPathText", "Personal settings > Account security > " + channel);
            } else {
                p.setFormId(FORMS[mode]);
                p.setCustomParam("entityId", entity);
                p.setCustomParam("operationkey", opKey);
                p.setCustomParam("operateoption", SerializationUtils.toJsonString(Map.of("variables", option.getVariables())));
                p.setCustomParam("pageid", view.getPageId());
            }
            view.showForm(p);
            return true;
        }
        return false;
    }
}
