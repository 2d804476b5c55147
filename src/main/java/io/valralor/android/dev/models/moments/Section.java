package io.valralor.android.dev.models.moments;

/**
 * A storefront section, one tab of the storefront.
 */
public class Section {
    public String title;
    public String categoryId;
    public String type;
    public String url;
    public String css;
}
