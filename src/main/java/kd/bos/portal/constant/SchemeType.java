/*
 * Enumerates the three scheme kinds, each pairing a stored code "1", "2" or "3" with a localized
 * display name. getSchemeType maps a stored code back to its constant, and toString returns the
 * code, not the enum name. Persist and compare the code: the code is what round-trips.
 */
package kd.bos.portal.constant;

import kd.bos.portal.model.MultiLangEnumBridge;

/**
 * 全局方案:1
 * 共享方案:2
 * 个性方案:3
 */
public enum SchemeType {
	/**
	 * 系统方案
	 *
	 */
	SysDefScheme("1", new MultiLangEnumBridge("全局方案", "SchemeType_0", Constants.BOS_PORTAL_PLUGIN)),
	/**
	 * 共享方案
	 *
	 */
	GroupScheme("2", new MultiLangEnumBridge("共享方案", "SchemeType_1", Constants.BOS_PORTAL_PLUGIN)),
	UserScheme("3", new MultiLangEnumBridge("个性方案", "SchemeType_2", Constants.BOS_PORTAL_PLUGIN));

	private String value;
	private MultiLangEnumBridge bridge;

	private SchemeType(String pValue, MultiLangEnumBridge bridge) {
		this.value = pValue;
		this.bridge = bridge;
	}

	public String getValue() {
		return this.value;
	}

	private void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return this.value;
	}

	/**
	 * Returns null both for a null code and for any code outside "1" to "3", e.g. "4" or " 1"
	 * gives null, so callers must check before use.
	 */
	public static SchemeType getSchemeType(String value) {
		if (value == null) {
			return null;
		}
		SchemeType type = null;
		switch (value) {
			case "1":
				type = SysDefScheme;
				break;
			case "2":
				type = GroupScheme;
				break;
			case "3":
				type = UserScheme;
				break;
			default:
				break;
		}
		return type;
	}
	/**
	 * Reads the display name from the bridge on each call instead of storing it.
	 */
	public String getName(){
		return this.bridge.loadKDString();
	}

	private static class Constants {
		private static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";
	}
}
