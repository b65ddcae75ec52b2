/*
 * Drives a dialog for choosing one of eight portal card types, shown one page at a time.
 * initialize fills two maps keyed 1 to 8: card form ids and localized descriptions.
 * afterCreateNewData shows the page named by the "event_rtn_addcard" custom parameter, or page 1,
 * and stores the shown index in the page cache under "curCardIndex". The next and previous buttons
 * cycle through the pages and update that index, and the add item returns the matching card form
 * id to the parent as "cardType" and closes the dialog. Any other registered click just closes it.
 */
package kd.bos.portal.pluginnew;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;

public class AddCardPlugin extends AbstractFormPlugin {
	/**
	 * These icon paths go to imageap1 to imageap8 in card index order, so image5 gets the
	 * message-center icon and image6 the light-analysis one.
	 */
	private static final String ICONKEY_QUICKLAUNCH = "/private/entrancecard2.png";
	private static final String ICONKEY_BILLSTATICS = "/private/documentcard2.png";
	private static final String ICONKEY_BILLSTATICS_LIST = "/private/longcard2.png";
	private static final String ICONKEY_YZJ_SUBSCRIBE = "/private/subscribecard2.png";
	private static final String ICONKEY_QING = "/private/qinfenxicard2.png";
	private static final String ICONKEY_MSGCENER = "/private/processcard2.png";
	private static final String ICONKEY_CUSTOM = "/private/customcard2.png";
	private static final String ICONKEY_USERCENTER = "/private/yhzxkp_331_230.png";
	public static final String BTN_NEXT = "btn_next";
	public static final String BTN_PREV = "btn_prev";
	// 主工具栏
	public static final String TOOLBAR_MAIN = "toolbarap";
	// 添加
	public static final String BARITEM_ADD = "baritem_add";
	// 当前页面显示的card
	public static final String CACHE_CURCARDINDEX = "curCardIndex";
	/**
	 * Highest card index; indexes 1 to 8 build the control keys "fp", "label_desctitle" and
	 * "label_desc" plus the index, and serve as keys of both maps.
	 */
	private static final int MAX_CARDTYPE = 8;

	public static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";
	// 描述title label
	public static final String LABEL_DESCTITLE = "label_desctitle";
	// 描述 label
	public static final String LABEL_DESC = "label_desc";
	/** 索引及对应卡片类型 **/
	private Map<Integer, String> cardIndexMap = null;

	/**
	 * Index to localized description text, filled together with cardIndexMap in initialize.
	 */
	private Map<Integer, String> descMap = null;

	@Override
	public void initialize() {
		super.initialize();
		// The null check keeps both maps from being rebuilt if initialize runs again on the same
		// instance.
		if (cardIndexMap == null) {
			cardIndexMap = new HashMap<>();
			cardIndexMap.put(1, "bos_card_quicklaunch");
			cardIndexMap.put(2, "bos_card_billstatsconfig");
			cardIndexMap.put(3, "bos_card_billstats_list");
			cardIndexMap.put(4, "bos_card_yzjconifg");
			cardIndexMap.put(5, "bos_card_msgcenter");
			cardIndexMap.put(6, "bos_card_qingconfig");
			cardIndexMap.put(7, "bos_card_custom_config"); // bos_card_custom_config
			cardIndexMap.put(8, "bos_card_usercenterconfig");
			
			
			// 描述(需控制长度)
			descMap = new HashMap<>();
			descMap.put(1, ResManager.loadKDString("快速发起卡片用于收藏用户的常用功能，并通过快捷入口快速发起某项业务。用户可以在快速发起卡片添加应用首页、业务功能、工作台或外部应用图标，点击图标可以直接打开业务功能。",
					"AddCardPlugin_0", BOS_PORTAL_PLUGIN, new Object[0]));
			descMap.put(2, ResManager.loadKDString("单据统计卡片为用户提供一个关键业务数据，方便用户重点关注关键业务情况。用户可以定制单据统计卡片，配置业务单据、单据列表过滤方案和统计方式。点击卡片上的关键数字可以进入业务单据列表，并按过滤方案展示数据。",
					"AddCardPlugin_1", BOS_PORTAL_PLUGIN, new Object[0]));
			descMap.put(3, ResManager.loadKDString("多项单据统计卡片为用户提供多项关键业务数据，方便用户在宏观上概览关键业务情况。用户可以在多项单据统计卡片中添加多个单据，配置单据列表过滤方案。点击卡片上的每个关键数字都可以进入业务单据列表，并按过滤方案展示数据。", "AddCardPlugin_2", BOS_PORTAL_PLUGIN, new Object[0]));
			descMap.put(4, ResManager.loadKDString("云之家订阅号卡片，帮助用户随时了解公司动态。用户可以选择本人订阅的公众号来定制卡片，这样在首页就可以看到订阅号的内容摘要。点击云之家订阅号卡片可以进入该订阅号的首页。", "AddCardPlugin_3", BOS_PORTAL_PLUGIN, new Object[0]));
			descMap.put(5, ResManager.loadKDString("消息中心卡片统计工作流、审批、预警等各种信息，帮助用户及时处理工作任务。用户可以选择待办任务、在办申请、预警等多个项目来定制消息中心卡片，点击消息中心卡片可以进入消息中心查看具体的消息内容。", "AddCardPlugin_4", BOS_PORTAL_PLUGIN, new Object[0]));
			descMap.put(6, ResManager.loadKDString("用户可以使用“轻分析”创作各种数据可视化卡片，通过在首页上布局，自由定制自己的个性化数据门户。轻分析卡片不仅提供了丰富的数据可视化展现、数据过滤、数据钻取和单据联查能力，而且支持普通用户通过强大易用的“轻分析”工具，重新定义图表，再次分析数据。", "AddCardPlugin_5", BOS_PORTAL_PLUGIN, new Object[0]));
			descMap.put(7, ResManager.loadKDString("通过继承卡片模板实现覆盖各种场景的个性化卡片。", "AddCardPlugin_6", BOS_PORTAL_PLUGIN, new Object[0]));
			descMap.put(8, ResManager.loadKDString("用户中心订阅卡片，帮助用户了解产品最新知识、课程、最新活动相关内容，这里有产品使用常见问题及解决方案、产品/财税/职场相关课程、最新产品资讯和活动，助力用户职业成长、岗位进阶、专项提能。订阅后可以在首页看到订阅卡片内容。", "AddCardPlugin_7", BOS_PORTAL_PLUGIN, new Object[0]));
		}
	}

	/**
	 * <pre>
	 * 	打开页面参数：{event_rtn_addcard:"1"}
	 * </pre>
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// The parameter is expected to be a numeric string from 1 to 8; Integer.parseInt throws on
		// anything non-numeric.
		String strCurIndex = (String) getView().getFormShowParameter().getCustomParam("event_rtn_addcard");
		int curIndex = -1; // 当前显示的卡片索引
		if (StringUtils.isNotEmpty(strCurIndex)) {
			curIndex = Integer.parseInt(strCurIndex);
		} else {
			curIndex = 1;
		}
		firstInit(curIndex);
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// "baritem_cancel" has no branch of its own in click and reaches the final close.
		this.addClickListeners(new String[] { BTN_NEXT, BTN_PREV, BARITEM_ADD, "baritem_cancel" });
	}

	/**
	 * <pre>
	 * 	弹出该窗口后，初始化显示指定索引的卡片，未指定时显示1
	 * </pre>
	 */
	private void firstInit(int curIndex) {
		// Exactly one page, its panel and both its labels, is made visible and the other seven are
		// hidden.
		for (int i = 1; i <= MAX_CARDTYPE; i++) {
			if (i == curIndex) {
				this.getView().setVisible(true, new String[] { "fp" + i });
				// desc
				this.getView().setVisible(true, new String[] { LABEL_DESCTITLE + i });
				this.getView().setVisible(true, new String[] { LABEL_DESC + i });
			} else {
				this.getView().setVisible(false, new String[] { "fp" + i });
				// desc
				this.getView().setVisible(false, new String[] { LABEL_DESCTITLE + i });
				this.getView().setVisible(false, new String[] { LABEL_DESC + i });
			}
		}

		// 4.图标显示
		Image image1 = (Image) getControl("imageap1");
		Image image2 = (Image) getControl("imageap2");
		Image image3 = (Image) getControl("imageap3");
		Image image4 = (Image) getControl("imageap4");
		Image image5 = (Image) getControl("imageap5");
		Image image6 = (Image) getControl("imageap6");
		Image image7 = (Image) getControl("imageap7");
		Image image8 = (Image) getControl("imageap8");
		
		image1.setUrl(ICONKEY_QUICKLAUNCH);
		image2.setUrl(ICONKEY_BILLSTATICS);
		image3.setUrl(ICONKEY_BILLSTATICS_LIST);
		image4.setUrl(ICONKEY_YZJ_SUBSCRIBE);
		image5.setUrl(ICONKEY_MSGCENER);
		image6.setUrl(ICONKEY_QING);
		image7.setUrl(ICONKEY_CUSTOM);
		image8.setUrl(ICONKEY_USERCENTER);

		// switchNewCard and the add handlers read the current index back from this cache entry.
		getPageCache().put(CACHE_CURCARDINDEX, String.valueOf(curIndex));
		// 描述
		Label descLab = this.getControl(LABEL_DESC + curIndex);
		// Only the shown page's description label gets its text here; other labels receive text
		// when switchNewCard reaches them.
		descLab.setText(descMap.get(curIndex));
	}

	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String itemKey = evt.getItemKey();
		switch (itemKey) {
		case BARITEM_ADD:
			// The cached string maps back to the card form id, e.g. "3" returns
			// bos_card_billstats_list as cardType.
			Integer curCardIndex = Integer.valueOf(getPageCache().get(CACHE_CURCARDINDEX));
			String cardType = cardIndexMap.get(curCardIndex);
			Map<String, Object> returnMap = new HashMap<String, Object>();
			returnMap.put("cardType", cardType);
			this.getView().returnDataToParent(returnMap);
			this.getView().close();
		}
	}

	public void click(EventObject evt) {
		super.click(evt);
		Control ctrl = (Control) evt.getSource();
		String key = ctrl.getKey();

		// Handles the next and previous buttons, the add item clicked as a control, and closes the
		// view for every other key.
		if (BTN_NEXT.equals(key)) {
			switchNewCard(BTN_NEXT);
		} else if (BTN_PREV.equals(key)) {
			switchNewCard(BTN_PREV);
		} else if (BARITEM_ADD.equals(key)) {
			Integer curCardIndex = Integer.valueOf(getPageCache().get(CACHE_CURCARDINDEX));
			String cardType = cardIndexMap.get(curCardIndex);
			Map<String, Object> returnMap = new HashMap<String, Object>();
			returnMap.put("cardType", cardType);
			this.getView().returnDataToParent(returnMap);
			this.getView().close();
		} else {
			this.getView().close();
		}
	}

	/**
	 * <pre>
	 * 	当前页面1到8
	 *  下一页，当前是1时点击下一页变成2，到8后回到1，凭div ID切换
	 *  上一页，当前是1时点击上一页变成8，凭div ID切换
	 * </pre>
	 *
	 * @param direction 方向，btn_next 或 btn_prev
	 */
	private void switchNewCard(String direction) {
		// Next from 8 gives 9, which wraps to 1; previous from 1 gives 0, which wraps to 8; other
		// pages just step by one.
		String cardIndex = getPageCache().get(CACHE_CURCARDINDEX);
		int newCardIndex = 0;
		if (direction.equals(BTN_NEXT)) {
			newCardIndex = Integer.parseInt(cardIndex) + 1;
			if (newCardIndex > MAX_CARDTYPE) {
				newCardIndex = 1;
			}
		} else if (direction.equals(BTN_PREV)) {
			newCardIndex = Integer.parseInt(cardIndex) - 1;
			if (newCardIndex < 1) {
				newCardIndex = MAX_CARDTYPE;
			}
		}
		// The new index is stored before the panels are toggled, so a following add returns the
		// card now shown.
		getPageCache().put(CACHE_CURCARDINDEX, String.valueOf(newCardIndex));
		// 显示其他的配置信息及说明
		for (int i = 1; i <= MAX_CARDTYPE; i++) {
			if (i == newCardIndex) {
				this.getView().setVisible(true, new String[] { "fp" + i });
				// desc
				this.getView().setVisible(true, new String[] { LABEL_DESCTITLE + i });
				this.getView().setVisible(true, new String[] { LABEL_DESC + i });

				// 描述信息更新
				Label descLab = this.getControl(LABEL_DESC + i);
				descLab.setText(descMap.get(i));
			} else {
				this.getView().setVisible(false, new String[] { "fp" + i });
				// desc
				this.getView().setVisible(false, new String[] { LABEL_DESCTITLE + i });
				this.getView().setVisible(false, new String[] { LABEL_DESC + i });
			}
		}
	}

}
