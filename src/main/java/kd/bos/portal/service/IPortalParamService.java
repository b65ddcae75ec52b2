/*
 * Declares the portal's startup parameter queries.
 */
package kd.bos.portal.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 门户启动参数相关使用
 */
public interface IPortalParamService {

	/**
	 * 获取用户信息
	 * 
	 * @return 用户基础信息
	 */
	public JSONObject getPortalUserInfo();

	/**
	 * 获取待配置的动态菜单
	 */
	public JSONObject loadShortcutsBasedata();

	/**
	 * 获取系统模式
	 */
	public String getSysModeType();

	/**
	 * Implementations that do not override this return null for environment information.
	 */
	default Map<String, Object> getSystemEnvInfo() { return null; }

}
