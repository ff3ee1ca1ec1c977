/*
 * Extends Node with a product type code, a subcategory id, an offer state with its offer id, a
 * barcode and a summary. The type code drives the isUserGenerated and isPlaceholder checks.
 */
package com.cysanex.dailyoffer.models;

public class Product extends Node {
    /**
     * The three type codes are stored in mType. The default int 0 means a new Product reports
     * isUserGenerated until setType is called.
     */
    public static final int TYPE_USERGENERATED = 0;
    public static final int TYPE_IMPLICIT = 1;
    public static final int TYPE_EXPLICIT = 2;

    private int mSubCategoryId;

    private int mType;
    private boolean mIsOnOffer;
    private String mOfferId;
    private String mBarcode;
    private String mSummary;

    public int getSubCategoryId() {
        return mSubCategoryId;
    }

    public boolean isUserGenerated() {
        return mType == TYPE_USERGENERATED;
    }

    /**
     * A placeholder is the TYPE_IMPLICIT code. TYPE_EXPLICIT has no predicate of its own and is
     * checked through getType.
     */
    public boolean isPlaceholder() {
        return mType == TYPE_IMPLICIT;
    }

    public boolean isOnOffer() {
        return mIsOnOffer;
    }

    public String getOfferId() {
        return mOfferId;
    }

    public String getBarcode() {
        return mBarcode;
    }

    public String getSummary() {
        return mSummary;
    }

    public int getType() {
        return mType;
    }

    public void setIsOnOffer(boolean isOnOffer) {
        mIsOnOffer = isOnOffer;
    }

    public void setOfferId(String offerId) {
        mOfferId = offerId;
    }

    public void setBarcode(String barcode) {
        mBarcode = barcode;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    /**
     * Any int is accepted. A value outside 0 to 2 makes both isUserGenerated and isPlaceholder
     * false.
     */
    public void setType(int type) {
        mType = type;
    }

    public void setSubCategoryId(int subCategoryId) {
        mSubCategoryId = subCategoryId;
    }
}
