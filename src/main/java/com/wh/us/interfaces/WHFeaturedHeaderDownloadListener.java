package com.wh.us.interfaces;

import android.graphics.Bitmap;

/**
 * Result of downloading the featured header's background image.
 */
public interface WHFeaturedHeaderDownloadListener {

    void downloadImageFinished(Bitmap image);

    void downloadFailedWithError(int status, Exception e);
}
