/*
 * Holds one home screen image record's id, platform, size, hidden flag and update time.
 */
package com.cysanex.dailyoffer.models.backend;

public class HomeScreenImageResponse {
    public String homeScreenId;
    public String platform;
    public int width;
    public int height;
    public boolean hidden;
    public long lastUpdateTime;
}
