package kd.bos.portal.service;

import java.util.List;

import kd.bos.portal.service.dto.CardParams;
import kd.bos.portal.service.dto.CardResult;

/**
 * 门户卡片自定义扩展接口
 */
public interface IPortalSchemeExtService {

	/**
	 * 门户卡片过滤
	 * 
	 * @param cardFormMap
	 *            卡片属性
	 * @return 返回需要隐藏的卡片 属性{@link kd.bos.portal.service.dto.CardResult}
	 * 
	 */
	default List<CardResult> filterPortalSchemeCard(List<CardParams> cardFormMap) throws Exception {
		return null;
	}

}
