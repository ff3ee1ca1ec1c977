/*
 * Holds an offer's id, text, image, link and HTML URLs and its time window. Only the thumbnail and
 * image URLs can be set. getStartTime reports the start six hours later than stored.
 */
package com.cysanex.dailyoffer.models;

public class Offer {
    private String id;
    private String title;
    private String description;
    private String thumbUrl;
    private String imageUrl;
    private String linkUrl;
    private String htmlUrl;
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
     * The shift is added on every read and not saved, so the value stays stable: a stored 1,000 ms
     * always reads as 21,601,000. endTime gets no matching shift.
     */
    public long getStartTime() {
        // shifted forward by six hours
        return startTime + 1000 * 60 * 60 * 6;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }
}
