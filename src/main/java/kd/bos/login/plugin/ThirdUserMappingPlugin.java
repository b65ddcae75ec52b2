/*
 * Form plugin for editing one third-party user mapping. registerListener wires F7 selection on the
 * user and imtype fields and a click listener on confirm. Choosing a user copies its id into the
 * userid field. Choosing an imtype shows encryopenid only for the WXQYH type. On confirm, the
 * WXQYH type needs openid or encryopenid, and every other type needs openid, otherwise a
 * KDBizException stops the action.
 */
package kd.bos.login.plugin;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.lang3.StringUtils;

/**
* 第三方用户映射关系表单插件
*/
public class ThirdUserMappingPlugin extends AbstractFormPlugin implements AfterF7SelectListener {

	private static final String USER = "user";
	private static final String IMTYPE = "imtype";
	private static final String CONFIRM = "confirm";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Both F7 fields report to this plugin's afterF7Select, which tells them apart by control
		// key.
		BasedataEdit edit = (BasedataEdit) this.getView().getControl(USER);
		edit.addAfterF7SelectListener(this);

		BasedataEdit imtype = (BasedataEdit) this.getView().getControl(IMTYPE);
		imtype.addAfterF7SelectListener(this);

		// Only confirm is registered, so click runs just for that control.
		this.addClickListeners(CONFIRM);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		DynamicObject imtype = (DynamicObject) this.getModel().getValue(IMTYPE);
		String number = imtype == null ? null : (String)imtype.get("number");
		// WXQYH accepts either ID because its encrypted ID field is the only one shown just for
		// that type.
		if ("WXQYH".equals(number)) {
			// 判断openid与encryOpenid至少有一个不能为空
			String openId = (String)this.getModel().getValue("openid");
			String encryopenid = (String)this.getModel().getValue("encryopenid");

			// Fails only when both are blank; one filled value is enough.
			if (StringUtils.isBlank(openId) && StringUtils.isBlank(encryopenid)) {
				throw new KDBizException(ResManager.loadKDString("“第三方用户ID”或“第三方密文用户ID”至少一个不能为空。", "ThirdUserMappingPlugin_0", "bos-portal-plugin", new Object[0]));
			}
		} else {
			// 判断openid不能为空
			String openId = (String)this.getModel().getValue("openid");

			if (StringUtils.isBlank(openId)) {
				throw new KDBizException(ResManager.loadKDString("“第三方用户ID”不能为空。", "ThirdUserMappingPlugin_1", "bos-portal-plugin", new Object[0]));
			}
		}

	}

	@Override
    public void afterF7Select(AfterF7SelectEvent evt) {
        // The control key picks the branch; any other key does nothing.
        String key = ((BasedataEdit)evt.getSource()).getKey();
        switch (key){
			case USER:
				copyUserIdToUserIdField();
				break;
			case IMTYPE:
				DynamicObject imtype = (DynamicObject) this.getModel().getValue(IMTYPE);
				String number = (String)imtype.get("number");
				// Visibility follows each selection, so switching away from WXQYH hides
				// encryopenid again.
				if ("WXQYH".equals(number)) {
					this.getView().setVisible(true, "encryopenid");
					break;
				}
				this.getView().setVisible(false, "encryopenid");
				break;
            default:
                break;
        }
    }

	/**
	 * 把所选用户的id写入userid字段，未选用户时清空该字段
	 */
	private void copyUserIdToUserIdField() {
        DynamicObject user = (DynamicObject) this.getModel().getValue(USER);

		// 判断用户是否被删除
		if (this.userIsDeleted(user)) {
			this.getModel().setValue("userid", null);
			return;
		}

		Object userId = user.get("id");
		this.getModel().setValue("userid", userId);
	}

	/**
	 * 判断用户是否被删除
	 */
	private boolean userIsDeleted(DynamicObject user) {
		return Objects.isNull(user);
	}
}
