/*
 * Holds a coupon's id, text, image URLs and time window. Only the URLs can be set here, and
 * getStartTime reports a start six hours later than the stored value.
 */
package com.cysanex.dailyoffer.models;

public class Coupon {
    private String id;
    private String title;
    private String description;
    private String thumbUrl;
    private String imageUrl;
    private long startTime;
    private long endTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * 1000*60*60*6 is 21,600,000 ms, which fits in an int. A stored start of 0 reads as 21600000.
     * The field itself is never changed, so repeated calls do not add up. endTime is returned
     * unshifted.
     */
    public long getStartTime() {
        // shifted forward by six hours
        return startTime + 1000 * 60 * 60 * 6;
    }

    public long getEndTime() {
        return endTime;
    }
}
