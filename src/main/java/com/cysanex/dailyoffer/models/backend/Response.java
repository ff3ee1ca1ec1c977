/*
 * Generic holder for created and updated items of type T plus the last update time.
 */
package com.cysanex.dailyoffer.models.backend;

import java.util.List;

public class Response<T> {
    public List<T> itemsCreated;
    public List<T> itemsUpdated;
    public long lastUpdateTime;
}
