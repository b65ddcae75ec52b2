/*
 * Serializable bundle of a card's id, its type and the list of app, menu and form entries linked
 * to it. The id and type are fixed at construction, while the entry list can be replaced through
 * its setter. The list is stored exactly as passed in, so the caller and this object share the
 * same list instance.
 */
package kd.bos.portal.service.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 卡片参数：卡片标识、卡片类型及其关联的应用菜单
 */
public class CardParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cardId;
    private String cardType;
    private List<CardEntityInfo> cardEntityInfos;

    public CardParams(String cardId, String cardType, List<CardEntityInfo> cardEntityInfos) {
        this.cardId = cardId;
        this.cardType = cardType;
        this.cardEntityInfos = cardEntityInfos;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardType() {
        return cardType;
    }

    public List<CardEntityInfo> getCardEntityInfos() {
        return cardEntityInfos;
    }

    public void setCardEntityInfos(List<CardEntityInfo> cardEntityInfos) {
        this.cardEntityInfos = cardEntityInfos;
    }
}
