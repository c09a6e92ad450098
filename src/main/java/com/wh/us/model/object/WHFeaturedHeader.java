/*
 * Mutable holder for the featured header: its header and sub-header texts, the URL of its
 * background image, and the decoded image once a caller has stored it.
 */
package com.wh.us.model.object;

import android.graphics.Bitmap;

/**
 * The featured header: its texts and background image.
 */
public class WHFeaturedHeader {

    private String headerText;
    private String subHeaderText;
    private String backgroundImageUrl;
    /**
     * Set separately from backgroundImageUrl, so it stays null until the downloaded image is
     * stored and readers must handle both states.
     */
    private Bitmap backgroundImage;

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public String getSubHeaderText() {
        return subHeaderText;
    }

    public void setSubHeaderText(String subHeaderText) {
        this.subHeaderText = subHeaderText;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }

    public Bitmap getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(Bitmap backgroundImage) {
        this.backgroundImage = backgroundImage;
    }
}
