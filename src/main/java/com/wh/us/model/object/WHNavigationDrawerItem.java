/*
 * Describes one navigation drawer entry with a title, an icon resource id and an optional external
 * link; an item counts as a link item only when a link was passed to the constructor.
 */
package com.wh.us.model.object;

public class WHNavigationDrawerItem {
    private String title;
    /**
     * Filled from the constructor's iconid argument.
     */
    private int lightIconId;
    private WHExternalLink externalLink;

    public WHNavigationDrawerItem(String title, int iconid, WHExternalLink externalLink) {
        this.title = title;
        this.lightIconId = iconid;
        this.externalLink = externalLink;
    }

    public String getTitle() {
        return title;
    }

    public WHExternalLink getExternalLink() {
        return externalLink;
    }

    public int getLightIconId() {
        return lightIconId;
    }

    public boolean isExternalLinkItem() {
        return externalLink != null;
    }
}
