package kd.bos.portal.service;

import java.util.Collections;
import java.util.Map;

public interface MainPortalMenuInfoExtService {

	/**
	 * 扩展门户菜单选项 客户定制
	 * 
	 * 注意：new HashMap<String, String>(); MAP中的KEY值不能重复，否则会覆盖  
	 * 
	 * <hr/>
	 * 用法如下：
	 * 
	 * Map<String, String> map = new HashMap<String, String>();
	 * map.put("163officeMenu.minapp_menu_id", "视频验证测试用");
	 * return map;
     * <hr/>
     *
	 * @return Map 实现类的非空
	 */
	default Map<String, String> mainPortalMenuInfo() { return Collections.emptyMap(); };
}
