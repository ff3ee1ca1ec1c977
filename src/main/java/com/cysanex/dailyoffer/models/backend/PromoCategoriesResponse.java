/*
 * Holds an array of PromoCategory items and their last update time.
 */
package com.cysanex.dailyoffer.models.backend;

import com.cysanex.dailyoffer.models.PromoCategory;

public class PromoCategoriesResponse {
    public PromoCategory[] items;
    public long lastUpdateTime;
}
