package io.valralor.android.dev.models.strorefront;

/**
 * An issue of a publication as the storefront lists it.
 */
public class EntityStorefrontIssue {
    public long magazineIssueUDID;
    public int isBook;
    public String magazineTitle;
    public String magazineSubtitle;
    public String magazineIssueNumber;
    public String retailer;
    public String releaseDate;
    public String expireDate;
    public String frontPageURL;
    public String icon;
}
