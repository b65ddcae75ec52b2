/*
 * Fills a card's carousel with up to five messages fetched for the card type and opens a message's
 * URL when its carousel item is clicked. refreshCard passes the configured pubname and pucardtype
 * to showSubscribe. showSubscribe sets the title, fetches messages through UserCenterCardUtil and
 * keeps only responses whose errcode is the Integer 200. It sorts the messages newest first and
 * builds a control map for each one. The list is sent to the client as action u and also cached
 * under data. itemClick looks up the clicked row index in that cached list, so the cache must keep
 * the order the client shows.
 */
package kd.bos.portal.pluginnew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.container.MessageCarouselContainer;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.util.UserCenterCardUtil;
import kd.bos.util.StringUtils;

public class UserCenterPlugin extends GridCardPlugin {
	private static Log log = LogFactory.getLog(UserCenterPlugin.class);

	private static final String LBT_KEY = "lbtap";
	private static final String CARD_TITLE = "title";
	/**
	 * Caps the number of carousel items; only messages that have a url map count toward it.
	 */
	public static final int CARD_MAX_MSGCOUNT = 5;
	private static final String LABEL_KEY = "caption";
	private static final String IMAGE_KEY = "imageap";
	private static final String URL_KEY = "urlap";

	@Override
	public void initialize() {
		super.initialize();
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		MessageCarouselContainer lbtAp = (MessageCarouselContainer) this.getControl(LBT_KEY);
		lbtAp.addItemClickListener(this);
	}

	@Override
	protected void refreshCard(Map<String, String> allConfigMap) {
		super.refreshCard(allConfigMap);
		String pubAcctId = allConfigMap.get("pubid");
		String pubName = allConfigMap.get("pubname");
		String cardType = allConfigMap.get("pucardtype");
		this.showSubscribe(pubAcctId, pubName, cardType);
	}

	public void showSubscribe(String subId, String pubName, String cardType) {
		if (StringUtils.isNotEmpty(pubName)) {
			Label title = (Label) this.getControl("title");
			title.setText(pubName);
		}
		Map<String, Object> msgListMap = UserCenterCardUtil.getUsercenterMsgList(cardType);
		if (null == msgListMap || msgListMap.size() <= 0) {
			return;
		}

		// A missing or non-Integer errcode ends the method, as does any errcode other than 200.
		if (!Objects.isNull(msgListMap.get("errcode")) && msgListMap.get("errcode") instanceof Integer) {
			if (200 != (Integer) msgListMap.get("errcode")) {
				return;
			}
		} else {
			return;
		}
		Map<String, Object> items = (Map<String, Object>) msgListMap.get("data");
		if (items == null || items.size() == 0) {
			return;
		}

		List<Map<String, Object>> list = (List<Map<String, Object>>) items.get("list");
		if (list.size() <= 0) {
			return;
		}
		// The comparator returns 1 when the first message is earlier, so later sendTime values
		// sort first; for example, 10:00 against 09:00 gives -1 and puts 10:00 ahead. A parse
		// failure is logged and treated as equal.
		list.sort(new Comparator<Map<String, Object>>() {

			@Override
			public int compare(Map<String, Object> arg0, Map<String, Object> arg1) {
				// 创建一个正常显示日期的SimpleDateFormat对象
				SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d1 = null;
				Date d2 = null;
				try {
					d1 = fmtDate.parse(arg0.get("sendTime").toString());
					d2 = fmtDate.parse(arg1.get("sendTime").toString());
					if (d1.getTime() < d2.getTime()) {
						return 1;
					} else if (d1.getTime() > d2.getTime()) {
						return -1;
					} else {
						return 0;
					}
				} catch (Exception exception) {
					log.error(exception);
				}
				return 0;
			}
		});

		// 展示文本
		Map<String, Object> labelPropMap = null;
		Map<String, Object> imagePropMap = null;
		Map<String, Object> controlMap = null;
		List<Map<String, Object>> msgList = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> msgMap : list) {
			// The cap is checked before each message, so at most five maps are added.
			if (msgList.size() >= CARD_MAX_MSGCOUNT) {
				break;
			}
			controlMap = new HashMap<String, Object>();
			labelPropMap = new HashMap<String, Object>();
			// title
			String title = (String) msgMap.get("title");
			String image = (String) msgMap.get("image");
			labelPropMap.put("text", title);
			controlMap.put(LABEL_KEY, labelPropMap);
			// image
			imagePropMap = new HashMap<String, Object>();
			// Every item gets the same fixed image key, whatever the message's own image value is.
			imagePropMap.put("imageKey", "/private/subscribe_pic1.png");
			controlMap.put(IMAGE_KEY, imagePropMap);
			// url
			@SuppressWarnings("unchecked")
			Map<String, Object> urlParam = (Map<String, Object>) msgMap.get("url");
			// Messages without a url map are dropped, so carousel row indexes refer to msgList
			// rather than to the sorted list.
			if (urlParam == null || urlParam.size() == 0) {
				continue;
			}
			String msgUrl = (String) urlParam.get("value");
			labelPropMap = new HashMap<String, Object>();
			labelPropMap.put("text", msgUrl);
			controlMap.put(URL_KEY, labelPropMap);
			msgList.add(controlMap);
		}
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("data", msgList);
		// The client action u receives the item list together with the carousel key lbtap.
		dataMap.put("k", "lbtap");
		// The same list is cached so that itemClick can resolve a clicked row to its URL.
		this.getPageCache().put("data", SerializationUtils.toJsonString(msgList));
		IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
		proxy.addAction("u", dataMap);
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.click(evt);
		Control ctrl = (Control) evt.getSource();
		String key = ctrl.getKey();

		if (LBT_KEY.equals(key)) {
			if (this.isDesignMode()) {
				return;
			}
			// rowKey is used directly as an index into the cached list; an index outside the list
			// makes get throw.
			int index = (int) evt.getParamsMap().get("rowKey");
			String data = this.getPageCache().get("data");
			if (kd.bos.dataentity.utils.StringUtils.isEmpty(data))
				return;
			List<Map<String, Object>> msgList = SerializationUtils.fromJsonString(data, List.class);
			Map<String, Object> dataMap = msgList.get(index);
			Map<String, Object> propMap = (Map<String, Object>) dataMap.get(URL_KEY);
			if (propMap == null)
				return;
			// A URL is opened only when the stored text is present and non-empty.
			if (propMap.get("text") == null || StringUtils.isEmpty(propMap.get("text").toString()))
				return;
			this.getView().openUrl(propMap.get("text").toString());
		}
	}
}
