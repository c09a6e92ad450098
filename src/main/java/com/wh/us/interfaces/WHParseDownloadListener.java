package com.wh.us.interfaces;

import com.wh.us.model.object.WHFeaturedHeader;

/**
 * Result of downloading the featured header.
 */
public interface WHParseDownloadListener {

    void featureHeaderDownloadDidFinished(WHFeaturedHeader featuredHeader);

    void downloadWithError(int errorCode);
}
