/*
 * Exposes a promotion's numeric id, name and order through getters only.
 */
package com.wh.us.model.object;

/**
 * A promotion and its display order.
 */
public class WHPromotion {

    private int promotionId;
    private String promotionName;
    /**
     * Unset, it reads as 0, like promotionId.
     */
    private int order;

    public int getPromotionId() {
        return promotionId;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public int getOrder() {
        return order;
    }
}
