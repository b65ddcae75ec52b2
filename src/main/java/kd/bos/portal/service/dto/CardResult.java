/*
 * Carries a card's handling result: whether it still needs handling, and the card parameters that
 * go with it.
 */
package kd.bos.portal.service.dto;

import java.io.Serializable;

public class CardResult implements Serializable {

    /**
     * Defaults to true, so an instance built with the no-argument constructor counts as needing
     * handling.
     */
    private boolean isNeedHandle = true;

    private CardParams cardParams;

    public CardResult(boolean isNeedHandle, CardParams cardParams) {
        this.isNeedHandle = isNeedHandle;
        this.cardParams = cardParams;
    }

    public CardResult() {

    }

    public boolean isNeedHandle() {
        return isNeedHandle;
    }

    public void setNeedHandle(boolean needHandle) {
        isNeedHandle = needHandle;
    }

    public CardParams getCardParams() {
        return cardParams;
    }

    public void setCardParams(CardParams cardParams) {
        this.cardParams = cardParams;
    }
}
