/*
 * Holds a promotion id, its start and end times (returned as stored, with no shift), and the
 * category ids it covers.
 */
package com.cysanex.dailyoffer.models;

public class PromoCategory {
    private String promotionId;
    private long startTime;
    private long endTime;
    private int[] categories;

    public String getPromotionId() {
        return promotionId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Returns the internal array itself, so changes made by the caller affect this object.
     */
    public int[] getCategoryIds() {
        return categories;
    }
}
