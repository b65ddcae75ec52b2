/*
 * Consumes login and logout messages for online sessions, keeping a per-account session history
 * and distributed counters of online users. A login carrying session info is saved as a new
 * bos_smc_onlinesession_his record and passed to the user service. A logout stamps the logout time
 * on the matching record and takes its client type from there. Both paths then adjust the
 * per-client and combined counters for the current account, and the message is acknowledged only
 * after all steps succeed.
 */
package kd.bos.smc.user.mq;

import java.util.Date;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.mq.onlineUser.MqSessionInfo;
import kd.bos.login.mq.onlineUser.SessionHistoryDTO;
import kd.bos.login.utils.JSONUtils;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.smc.user.service.IUserService;
import kd.bos.smc.user.service.impl.UserServiceImpl;
import kd.bos.util.StringUtils;

/**
 * 在线用户总数限制;web用户限制;app用户限制
 */
public class OnlineMaxNumberConsumer implements MessageConsumer {
	private static Log logger = LogFactory.getLog(OnlineMaxNumberConsumer.class);
	/**
	 * 在线用户k
	 */
	public static final String ONLINE_NUM_MAX_ANY =  "svc:login:onlineUserNum:any";
	/**
	 * Counter key prefixes; saveOnlineUser appends an underscore and the account id, so each
	 * account keeps its own counts.
	 */
	public static final String ONLINE_NUM_MAX_WEB =  "svc:login:onlineUserNum:web";
	public static final String ONLINE_NUM_MAX_MOBILE =  "svc:login:onlineUserNum:mobile";
	/**
	 * 分布式无会话缓存
	 */
	private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("customRegion",new DistributeCacheHAPolicy(true, true));

	private static final IUserService userService = new UserServiceImpl();
	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	public void onMessage(Object body, String messageId, boolean redelivered, MessageAcker acker) {
		try {
			String historyDTOStr = (String) body;
			// The body must be a JSON string; a non-string body or unparsable JSON throws and
			// lands in the catch below.
			SessionHistoryDTO historyDTO = JSONUtils.cast(historyDTOStr, SessionHistoryDTO.class);
			if (historyDTO.isLogin() && historyDTO.getSessionInfo() != null) {
				DynamicObject[] dynamicObjects = getSessionInfo(historyDTO.getSessionInfo());
				SaveServiceHelper.save(dynamicObjects);
				userService.updateUserInfo(historyDTO.getSessionInfo());
			} else if (historyDTO.isLogout()) {
				// The type is replaced with the client stored at login, so the decrement hits the
				// same counter the login incremented; it is null when no record matches.
				String type = logoutSave(historyDTO.getSessionId());
				historyDTO.setType(type);
			}
			// The account comes from the request context of the consuming thread, not from the
			// message.
			saveOnlineUser(RequestContext.get().getAccountId(), historyDTO);
			acker.ack(messageId);
		} catch (Exception e) {
			// Any failure in parsing, saving or counting ends here, and the message is discarded
			// instead of acknowledged.
			logger.error("OnlineMaxNumberConsumer handle message error, messageId: " + messageId, e);
			acker.discard(messageId); // 不用睬他
		}
	}

	/**
	 * @param accountId 当前租户
	 *            登录退出增加减少缓存数量
	 */
	private static void saveOnlineUser(String accountId, SessionHistoryDTO historyDTO) {
		// Only web and mobile map to a key; for any other or null type neither counter changes, so
		// the combined counter counts only those two kinds.
		String typeKey = getType(historyDTO.getType(), accountId);
		if (StringUtils.isNotEmpty(typeKey)) {
			if (historyDTO.isLogin()) {
				// For example, a web login in account A1 increments svc:login:onlineUserNum:web_A1
				// and svc:login:onlineUserNum:any_A1.
				CACHE.inc(typeKey);
				CACHE.inc(ONLINE_NUM_MAX_ANY+"_" + accountId);
			} else {
				// Every message that is not a login decrements both counters, mirroring the two
				// increments above.
				CACHE.decr(typeKey);
				CACHE.decr(ONLINE_NUM_MAX_ANY+"_" + accountId);
			}
		}
	}

	/**
	 * @param type  登陆终端类型
	 * @param accountId 当前租户
	 * @return 缓存key
	 */
	private static String getType(String type, String accountId) {
		if ("web".equals(type)) {
			return ONLINE_NUM_MAX_WEB+"_" + accountId;
		}else if ("mobile".equals(type)) {
			return  ONLINE_NUM_MAX_MOBILE+"_" + accountId;
		}else {
		  return null;
		}
		
	}

	
	/**
	 * Copies every session field onto a new, unsaved history entity, wrapped in a one-element
	 * array for SaveServiceHelper.save.
	 */
	private DynamicObject[] getSessionInfo(MqSessionInfo sessionInfo) {
		MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("bos_smc_onlinesession_his");
		DynamicObject object = new DynamicObject(mainEntityType);
		object.set("language", sessionInfo.getLanguage());
		object.set("createtime", sessionInfo.getCreateTime());
		object.set("modifytime", sessionInfo.getModifyTime());
		object.set("modifierid", sessionInfo.getModifierId());
		object.set("userid", sessionInfo.getUserid());
		object.set("username", sessionInfo.getUsername());
		object.set("useropenid", sessionInfo.getUserOpenid());
		object.set("usertype", sessionInfo.getUserType());
		object.set("orgid", sessionInfo.getOrgId());
		object.set("logintime", sessionInfo.getLoginTime());
		object.set("yzjappid", sessionInfo.getYzjAppId());
		object.set("loginip", sessionInfo.getLoginIp());
		object.set("yzjappticket", sessionInfo.getYzjAppTicket());
		object.set("loginorg", sessionInfo.getLoginOrg());
		object.set("client", sessionInfo.getClient());
		object.set("acccompanyid", sessionInfo.getAccCompanyId());
		object.set("kdcsrftoken", sessionInfo.getKdcsrfToken());
		object.set("api3rdappid", sessionInfo.getApi3rdAppId());
		object.set("api3rdappnum", sessionInfo.getApi3rdAppNum());
		object.set("bizpartnerid", sessionInfo.getBizPartnerId());
		object.set("expiredtime", sessionInfo.getExpiredTime());
		object.set("sessionid", sessionInfo.getSessionId());
		object.set("datetime", sessionInfo.getDatetime());
		return new DynamicObject[] { object };
	}

	/**
	 * Returns the client type recorded for the session, or null when no history record matches.
	 */
	public static String logoutSave(String sessionId) {
		String type =null; 
		Map<Object, DynamicObject> objectMap = BusinessDataServiceHelper.loadFromCache("bos_smc_onlinesession_his",
				new QFilter[] { new QFilter("sessionid", "=", sessionId) });
		if (null != objectMap && objectMap.size() > 0) {
			DynamicObject object = null;
			// Only the last entry in the map's iteration order is kept, so if several records
			// share the session id, only that one gets a logout time.
			for (Map.Entry<Object, DynamicObject> objectEntry : objectMap.entrySet()) {
				object = objectEntry.getValue();
			}
			if (object != null) {
				Date date = new Date();
				object.set("logouttime", date);
				type = object.getString("client");
				SaveServiceHelper.save(new DynamicObject[] { object });
			}
		}
		return type;
	}

}
