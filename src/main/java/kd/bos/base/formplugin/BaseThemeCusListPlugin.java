/*
 * Backs the admin-only list of UI themes (entity bas_uitheme). preOpenForm refuses to open the
 * list for non-admin users. After a toolbar operation succeeds, afterDoOperation either opens the
 * theme editor in a new tab, opens the settings dialog or makes the selected theme the default.
 * Enabling or disabling a theme pushes the user's current theme to the client. The page cache maps
 * each theme id to the page id of its open editor, so a second edit switches to that tab instead
 * of opening another.
 */
package kd.bos.base.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

public class BaseThemeCusListPlugin extends AbstractListPlugin {
	private static final Log logger = LogFactory.getLog(BaseThemeCusListPlugin.class);
	private static final String KEY_HIDE_JSON_KEY = "content";
	private static final String KEY_COLOR_KEY = "color";
	private static final String KEY_JSON_KEY = "jsonedit";
	private static final String KEY_MAINBAR = "toolbarap";
	private static final String BTN_SAVE = "bar_save";
	private static final String BTN_ENABLE = "tblenable";
	private static final String KEY_ISDEFAULT_KEY = "isdefault";
	private static final String KEY_ENABLE_KEY = "enable";
	private static final String TBL_NAME = "T_BAS_UITheme";
	private static final String KEY_NUMBER_KEY = "number";
	private static final String KEY_THEME_TYPE = "ispreset";
	private static final String KEY_MODIFY_KEY = "btnupdate";
	/**
	 * Resource project passed to ResManager.loadKDString for every message this list shows.
	 */
	public static final String BOS_BASE_FORMPLUGIN = "bos-portal-plugin";
	private static final String NAME = "name";
	private static final String BAS_UITHEME = "bas_uitheme";
	private static final String ISDEFAULT = "isdefault";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addItemClickListeners("tblenable", "btnaddnew", "btn_setdefault");// 工具栏监听
		addClickListeners("preview", "edit");
	}

	/**
	 * Opens the uitheme_setting form as a modal dialog; reached only through the bar_setting
	 * operation in afterDoOperation.
	 */
	private void openSettingPage() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("uitheme_setting");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		getView().showForm(parameter);
	}

	/**
	 * 编辑主题，复用beforeShowBill
	 */
	private void openEditPage() {
		ListSelectedRowCollection rows = getSelectedRows();
		if (CollectionUtils.isEmpty(rows)) {
			getView().showTipNotification(ResManager
					.loadKDString("请选择一条记录修改。", "BaseThemeCusListPlugin_1", BOS_BASE_FORMPLUGIN, new Object[0]));
			return;
		}

		// Only the first selected row is edited, and its primary key string is also the page-cache
		// key written by showThemeEditForm.
		String pkid = rows.get(0).getPrimaryKeyValue().toString();
		String pageId = getPageCache().get(pkid);
		// A cached page id whose view no longer exists makes getView return null, so the code
		// falls through and opens a fresh editor.
		if (pageId != null) {
			IFormView pageView = getView().getView(pageId);
			if (pageView != null) {
				pageView.activate();
				getView().sendFormAction(pageView);
				return;
			}
		}
		showThemeEditForm(false, pkid);
	}

	/**
	 * 双击行编辑主题
	 */
	@Override
	public void beforeShowBill(BeforeShowBillFormEvent e) {
		// Cancels the default bill form so a double-click goes through openEditPage and reuses an
		// editor tab that is already open.
		e.setCancel(true);
		openEditPage();
	}

	/**
	 * 打开主题编辑页面
	 */
	private void showThemeEditForm(boolean isnew, String key) {
		FormShowParameter fsp = new FormShowParameter();
		fsp.setFormId("bas_uitheme_editor");
		fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		// 编辑
		if (!isnew && key != null) {
			DynamicObject userThemeInfo = BusinessDataServiceHelper.loadSingle(key, BAS_UITHEME, NAME);
			ILocaleString name = userThemeInfo.getLocaleString(NAME);
			fsp.setCaption(name.getLocaleValue());
			// The page id exists before showForm, so it can be cached here for openEditPage to
			// find on the next edit.
			getPageCache().put(key, fsp.getPageId());// 将新建的页面id放入页面缓存
			fsp.setCustomParam("pkid", key);
		}
		getView().showForm(fsp);
	}

	/**
	 * 操作完成后刷新主题或打开对应页面
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();

		// The theme refresh runs before the success check below, so it also runs when the enable
		// or disable operation failed.
		if (StringUtils.equals("disable", formOperate.getOperateKey())
				|| StringUtils.equals("enable", formOperate.getOperateKey())) {
			switchTheme();
		}
		String itemkey = args.getOperateKey();
		// 获取主题编辑服务中操作返回结果
		OperationResult opResult = args.getOperationResult();
		// 如果操作失败,则不执行后续处理
		if (opResult != null && !opResult.isSuccess()) {
			return;
		}
		switch (itemkey) {
		case "addtheme":
			showThemeEditForm(true, null);
			break;
		case "btnupdate":
			openEditPage();
			break;
		case "setdefault":
			setDefault();
			break;
		case "bar_setting":
			openSettingPage();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改时只允许单选；启用紧凑主题前需确认
	 */
	public void beforeItemClick(BeforeItemClickEvent evt) {
		String key = evt.getItemKey();
		ListSelectedRowCollection col = ((ListView) getView()).getSelectedRows();
		// Only a multi-row selection is blocked here; an empty selection passes and openEditPage
		// reports it.
		if (StringUtils.equals("btnupdate", key) && col != null && col.size() > 1) {
			getView().showTipNotification(ResManager.loadKDString("请选择一条记录修改。", "BaseThemeCusListPlugin_1", BOS_BASE_FORMPLUGIN,
					new Object[0]));
			evt.setCancel(true);
			return;
		} else if ("tblenable".equals(key) && col != null) {
			// If any selected row has this one fixed primary key and its enable value is the
			// string "0", the click is cancelled and a Yes/No confirm is shown. Rows with any
			// other key enable without being asked.
			col.forEach((row) -> {
				Object pkId = row.getPrimaryKeyValue();
				if (pkId != null && "1394191290278625280".equals(pkId.toString())) {
					DynamicObject dyObj = BusinessDataServiceHelper.loadSingle(pkId, BAS_UITHEME);
					Object status = dyObj.get(KEY_ENABLE_KEY);
					if ("0".equals(status)) {
						this.getView().showConfirm(ResManager.loadKDString(
								"紧凑主题beta为灰度功能，该主题下可能存在部分页面不适配情况（不影响其他主题使用）。确认要启用该主题吗？",
								"BaseThemeCusListPlugin_2", BOS_BASE_FORMPLUGIN, new Object[0]), MessageBoxOptions.YesNo,
								new ConfirmCallBackListener("tblenableCallBack"));
						evt.setCancel(true);
					}
				}
			});

		}

	}

	public void confirmCallBack(MessageBoxClosedEvent event) {
		if ("tblenableCallBack".equals(event.getCallBackId()) && event.getResult() == MessageBoxResult.Yes) {
			// Runs the enable operation directly rather than through the toolbar item, so
			// beforeItemClick does not ask again, and afterDoOperation then refreshes the client
			// theme.
			this.getView().invokeOperation("enable");
		}
	}

	/**
	 * 判断当前用户是否为管理员
	 */
	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		// The request user id is a numeric string; a non-admin user gets the open cancelled with
		// an explanatory message.
		boolean isAdmin = PermissionServiceHelper.isAdminUser(Long.parseLong(RequestContext.get().getUserId()));
		if (!isAdmin) {
			e.setCancel(true);
			e.setCancelMessage(ResManager.loadKDString("当前用户不是管理员，不能使用管理员功能。", "BaseThemeCusListPlugin_0",
					BOS_BASE_FORMPLUGIN, new Object[0]));
		}
	}

	// 刷新前端主题
	private void switchTheme() {
		// Reads the current user's theme number-and-version map and sends it to the client as a
		// modifyTheme action, so the browser repaints without a reload.
		long userId = Long.parseLong(RequestContext.get().getUserId());
		IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
		Map<String, Object> defaultThemeMap = UserServiceHelper.getUserThemeNumAndVerNew(userId);
		proxy.addAction("modifyTheme", defaultThemeMap);
	}

	/**
	 * 设置默认主题
	 */
	private void setDefault() {

		ListSelectedRowCollection rows = getSelectedRows();
		if (CollectionUtils.isEmpty(rows)) {
			getView().showTipNotification(ResManager
					.loadKDString("请选择一条记录修改。", "BaseThemeCusListPlugin_1", BOS_BASE_FORMPLUGIN, new Object[0]));
			return;
		}
		// 当前选中主题
		String pkId = rows.get(0).getPrimaryKeyValue().toString();
		// Reloads the record from the database so the enable and isdefault checks use stored
		// values, not list columns.
		DynamicObject dyObj = BusinessDataServiceHelper.loadSingle(pkId, BAS_UITHEME);
		boolean enable = dyObj.getBoolean(KEY_ENABLE_KEY);
		if (!enable) {
			getView().showTipNotification(
					ResManager.loadKDString("禁用状态不能设为默认主题。", "BaseThemeCusListPlugin_3", BOS_BASE_FORMPLUGIN, new Object[0]));
			return;
		}
		boolean isDefault = dyObj.getBoolean(KEY_ISDEFAULT_KEY);

		if (isDefault) {
			getView().showTipNotification(
					ResManager.loadKDString("当前主题已为默认主题。", "BaseThemeCusListPlugin_4", BOS_BASE_FORMPLUGIN, new Object[0]));
			return;
		}
		// 设当前主题为默认主题
		dyObj.set(KEY_ISDEFAULT_KEY, Boolean.TRUE);
		// 获取原默认主题
		List<DynamicObject> themeObjList = getDefaultTheme();
		themeObjList.forEach((themeObj) -> {
			themeObj.set(KEY_ISDEFAULT_KEY, Boolean.FALSE);
		});
		// 批量保存数据
		themeObjList.add(dyObj);
		SaveServiceHelper.update(themeObjList.toArray(new DynamicObject[0]));
		getView().showSuccessNotification(
				ResManager.loadKDString("设为默认主题成功。", "BaseThemeCusListPlugin_5", BOS_BASE_FORMPLUGIN, new Object[0]));
		ListView listView = (ListView) getView();
		// 刷新列表界面
		listView.refresh();

	}

	/**
	 * 获取默认选用主题
	 */
	private List<DynamicObject> getDefaultTheme() {
		// Every theme whose isdefault is true is loaded through the cache. The values are copied
		// into an ArrayList so setDefault can append the new default before saving.
		QFilter filter = new QFilter("isdefault", "=", Boolean.TRUE);
		Map<Object, DynamicObject> themeObjs = BusinessDataServiceHelper.loadFromCache(BAS_UITHEME,
				new QFilter[] { filter });
		return new ArrayList<DynamicObject>(themeObjs.values());
	}

}
