/*
 * Plain data holder for one ad. Every field is set and read through its own setter and getter,
 * with no checks and no defaults beyond Java's zero and null, so an ad that was built but never
 * filled has type 0, which matches none of the three ad types. imageData is stored and returned as
 * the same array object, so a change made to that array through either side shows in the ad.
 */
package com.prilelin.ulasim.istanbul.advertisement;

/**
 * One house ad as the ads server sends it: type 1 line, 2 stop, 3 background; the page it opens
 * (adUrl), where its image comes from (imageUrl) and the image bytes themselves. The dates are
 * longs as sent.
 */
public class Advertisement {

    private int id;
    private int type;
    private int order;
    private String adUrl;
    private String imageUrl;
    private long startDate;
    private long endDate;
    /**
     * Decoded only when the pager builds this ad's page, and a null here leaves that page empty.
     */
    private byte[] imageData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
}
