/*
 * Filters portal scheme cards down to the entries the current user may see. App ids of all
 * non-custom cards are gathered into one set so a single batch call fetches each app's menus
 * without permission; then each card, in input order, is checked, custom cards form by form and
 * other cards against that batch result. The output holds one result per input card, in the same
 * order.
 */
package kd.bos.portal.service.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.portal.service.IPortalSchemeExtService;
import kd.bos.portal.service.dto.CardEntityInfo;
import kd.bos.portal.service.dto.CardParams;
import kd.bos.portal.service.dto.CardResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class DemoPortalPlugin implements IPortalSchemeExtService {

	@Override
	public List<CardResult> filterPortalSchemeCard(List<CardParams> cardFormMap) throws Exception {
		List<CardResult> cardResults = new ArrayList<>();
		long userId = RequestContext.get().getCurrUserId();
		// Each non-custom card maps to its set of app ids; the custom collector unions these sets,
		// so cards sharing an app add it only once.
		Set<String> appIds = cardFormMap.stream()
										.filter(cardParam -> !"bos_card_custom".equals(cardParam.getCardType()))
										.map(cardParam -> {
											List<CardEntityInfo> cardEntityInfos = cardParam.getCardEntityInfos();
											return cardEntityInfos.stream()
																  .map(CardEntityInfo::getAppId)
																  .collect(Collectors.toSet());
										})
										.collect(Collector.of(HashSet::new, Set::addAll, (left, right) -> {
											left.addAll(right);
											return left;
										}));
		Map<String, Set<String>> noPermMenuByBatchApp = PermissionServiceHelper.getUserNoPermMenuByBatchApp(userId, appIds);
		cardFormMap.forEach(cardParam -> {
			String cardType = cardParam.getCardType();
			List<CardEntityInfo> cardInfos = cardParam.getCardEntityInfos();
			// Custom cards are left out of the batch lookup and instead get one permission call
			// per entry.
			if ("bos_card_custom".equals(cardType)) {
				// 自定义卡片
				CardResult cardResult = checkFormNumPermission(userId, cardParam.getCardId(), cardType, cardInfos);
				cardResults.add(cardResult);
			} else {
				CardResult cardResult = checkMenuPermission(cardParam.getCardId(), cardType, cardInfos, noPermMenuByBatchApp);
				cardResults.add(cardResult);
			}
		});
		return cardResults;
	}

	// 单据有无查看权限
	private CardResult checkFormNumPermission(Long userId, String cardId, String cardType, List<CardEntityInfo> cardInfos) {
		// 只保留有查看权限的单据
		List<CardEntityInfo> filterCardInfos = cardInfos.stream()
				.filter(cardInfo -> PermissionServiceHelper.checkPermission(userId, cardInfo.getAppId(), cardInfo.getFormNum(), "47150e89000000ac"))
				.collect(Collectors.toList());
		// Entries for which checkPermission with item 47150e89000000ac fails were dropped above;
		// the result still asks the caller to handle the card, even when no entry is left.
		CardResult cardResult = new CardResult();
		cardResult.setNeedHandle(true);
		cardResult.setCardParams(new CardParams(cardId, cardType, filterCardInfos));
		return cardResult;
	}

	// 卡片有无查看权限
	private CardResult checkMenuPermission(String cardId, String cardType, List<CardEntityInfo> cardInfos, Map<String, Set<String>> noPermMenuByBatchApp) {
		// 菜单在该应用的无权菜单中，就过滤掉
		List<CardEntityInfo> filterCardInfos = cardInfos.stream().filter(cardInfo -> {
			String appId = cardInfo.getAppId();
			String menuId = cardInfo.getMenuId();
			// For example, a card entry with app A and menu m is dropped when the batch result
			// lists m under A.
			Set<String> noPermMenus = noPermMenuByBatchApp.get(appId);
			return !noPermMenus.contains(menuId);
		}).collect(Collectors.toList());
		CardResult cardResult = new CardResult();
		cardResult.setNeedHandle(true);
		cardResult.setCardParams(new CardParams(cardId, cardType, filterCardInfos));
		return cardResult;
	}
}
