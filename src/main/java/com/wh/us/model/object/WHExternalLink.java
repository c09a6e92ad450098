package com.wh.us.model.object;

/**
 * A configured link: where it goes, whether it is posted to or opened in the browser, and the
 * feature that shows it.
 */
public class WHExternalLink {

    private String title;
    private String url;
    private boolean shouldPost;
    private boolean shouldOpenInBrowser;
    private String featureString;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isShouldPost() {
        return shouldPost;
    }

    public void setShouldPost(boolean shouldPost) {
        this.shouldPost = shouldPost;
    }

    public boolean isShouldOpenInBrowser() {
        return shouldOpenInBrowser;
    }

    public void setShouldOpenInBrowser(boolean shouldOpenInBrowser) {
        this.shouldOpenInBrowser = shouldOpenInBrowser;
    }

    public String getFeatureString() {
        return featureString;
    }

    public void setFeatureString(String featureString) {
        this.featureString = featureString;
    }
}
