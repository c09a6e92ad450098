/*
 * Builds a featured header object from text and an image URL held by WHEnvironmentManager, and
 * keeps its background image as a PNG file in the app's private files directory.
 * loadHeaderFromCached is the entry point: it does nothing unless WHFeatureManager allows the
 * header, uses the cached file when present, and otherwise starts an AsyncTask download. The
 * bitmap comes back on the main thread through downloadImageFinished, which stores it in the
 * header, writes the cache file and notifies the WHParseDownloadListener given to shareManager.
 */
package com.wh.us.model.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.wh.us.interfaces.WHFeaturedHeaderDownloadListener;
import com.wh.us.interfaces.WHParseDownloadListener;
import com.wh.us.model.object.WHFeaturedHeader;
import com.wh.us.utils.WHUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WHFeaturedHeaderManager implements WHFeaturedHeaderDownloadListener {
    private String TAG = "WHFeaturedHeaderManager";
    /**
     * Set only when shareManager creates the instance; later calls with another context keep the
     * first one.
     */
    private Context context;
    private static WHFeaturedHeaderManager featuredHeaderManager;
    /**
     * Replaced by a fresh object on each load, so a reference taken earlier from getFeatureHeader
     * may not receive a later downloaded image.
     */
    private WHFeaturedHeader featureHeader;
    /**
     * Overwritten on every shareManager call, so only the most recently passed listener hears
     * about a download, including one started for an earlier caller.
     */
    private WHParseDownloadListener downloadListener;

    private final String FEATURE_IMAGE_DIR = "/featureSportImage";
    /**
     * File name inside FEATURE_IMAGE_DIR; it has no extension, but cachedHeaderContent writes PNG
     * data into it.
     */
    private String FEATURE_HEADER_BACKGROUND_IMAGE = "wh_feature_header_background_image";

    /**
     * Leaves context null; only shareManager sets it, and the cache methods dereference it, so
     * instances must come from shareManager.
     */
    public WHFeaturedHeaderManager() {    }

    public static synchronized WHFeaturedHeaderManager shareManager(Context context, WHParseDownloadListener downloadListener) {
        if (featuredHeaderManager == null) {
            featuredHeaderManager = new WHFeaturedHeaderManager();
            featuredHeaderManager.context = context;
            featuredHeaderManager.featureHeader = new WHFeaturedHeader();
        }
        featuredHeaderManager.downloadListener = downloadListener;
        return featuredHeaderManager;
    }

    /**
     * Returns true only when the cached file exists; a false result may still have started a
     * download whose outcome arrives later through the listener. The cached file is used whatever
     * the current image URL is, so deleteImageIfExists must be called for the next load to fetch a
     * new image.
     */
    public boolean loadHeaderFromCached() {
        // First check if the feature is allowed
        if (WHFeatureManager.shared().isFeatureHeaderAllowed() != true) {
            return false;
        }

        // check if image exists or needs to be downloaded
        File cachedImage = getCachedImageIfExists();
        if (cachedImage.exists()) {
            featureHeader = getFeaturedHeader();
            // decodeFile returns null for an unreadable file, yet the method still returns true,
            // so the header may have no background image.
            featureHeader.setBackgroundImage(BitmapFactory.decodeFile(cachedImage.getPath()));
            return true;
        }

        // the header needs an image url to be downloaded
        featureHeader = getFeaturedHeader();
        if (!isValid(featureHeader)) {
            return false;
        }

        // load header and try to fetch image from url
        fetchHeaderImage();
        // False here means the image is not ready yet, not that the header is disabled.
        return false;
    }

    private WHFeaturedHeader getFeaturedHeader() {
        String featureHeaderTitle = WHEnvironmentManager.shared().getFeatureHeaderTitleText();
        String featureHeaderContent = WHEnvironmentManager.shared().getFeatureHeaderContentText();
        String featureHeaderImageUrl = WHEnvironmentManager.shared().getFeatureHeaderImageUrl();

        WHFeaturedHeader featureHeader = new WHFeaturedHeader();
        featureHeader.setHeaderText(featureHeaderTitle);
        featureHeader.setSubHeaderText(featureHeaderContent);
        featureHeader.setBackgroundImageUrl(featureHeaderImageUrl);

        return featureHeader;
    }

    /**
     * Errors are only logged, so downloadImageFinished goes on to notify the listener even when
     * the file was not written.
     */
    private void cachedHeaderContent(WHFeaturedHeader featureHeader) {
        File file = getCachedImageIfExists();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 does not change the output.
            featureHeader.getBackgroundImage().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "FileOutputStream failed:" + e);
        }
    }

    /**
     * Returns the path whether or not the file exists, creating the folder on the way; callers
     * check exists() themselves.
     */
    private File getCachedImageIfExists() {
        File directory = new File(context.getFilesDir() + FEATURE_IMAGE_DIR);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File myImageFile = new File(directory, FEATURE_HEADER_BACKGROUND_IMAGE);
        return myImageFile;
    }

    public void deleteImageIfExists() {
        File cachedImage = getCachedImageIfExists();
        if (cachedImage.exists()) {
            cachedImage.delete();
        }
    }

    private boolean isValid(WHFeaturedHeader featureHeader) {
        return (featureHeader != null) &&
                (!WHUtility.isEmpty(featureHeader.getBackgroundImageUrl()));
    }

    /**
     * Reads the URL again from WHEnvironmentManager rather than from featureHeader; both come from
     * the same getter, so they match when reached from loadHeaderFromCached.
     */
    private void fetchHeaderImage() {
        String imageUrl = WHEnvironmentManager.shared().getFeatureHeaderImageUrl();
        Log.i(TAG, "FeatureHeaderImageUrl: " + imageUrl);

        if (WHUtility.isEmpty(imageUrl)) {
            return;
        }

        WHImageDownloader downloader = new WHImageDownloader();
        downloader.setListener(this);
        downloader.execute(imageUrl);
    }

    public WHFeaturedHeader getFeatureHeader() {
        return featureHeader;
    }

    //region WHFeaturedHeaderDownloadListener
    @Override
    public void downloadImageFinished(Bitmap image) {
        // A null bitmap is reported as an error status and leaves the header and the cache file
        // unchanged.
        if (image == null) {
            // if failed to process image
            if (downloadListener != null) {
                downloadListener.downloadWithError(-204);
            }
            return;
        }
        // The image is set before caching because cachedHeaderContent compresses the header's own
        // bitmap.
        featureHeader.setBackgroundImage(image);
        cachedHeaderContent(featureHeader);

        if (downloadListener != null) {
            downloadListener.featureHeaderDownloadDidFinished(featureHeader);
        }
    }

    @Override
    public void downloadFailedWithError(int status, Exception e) {
        Log.e(TAG, "downloadFailedWithError: " + status, e);

        if (downloadListener != null) {
            downloadListener.downloadWithError(status);
        }
    }
    // endregion

    //region WHImageDownloader
    private class WHImageDownloader extends AsyncTask<String,Bitmap,Bitmap> {

        private WHFeaturedHeaderDownloadListener listener;

        void setListener(WHFeaturedHeaderDownloadListener listener) {
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Runs on a background thread and uses only the first URL passed to execute.
            return download_Image(strings[0]);
        }

        /** A failed download ends here with no image, on the main thread, and is reported once. */
        @Override
        protected void onPostExecute(Bitmap bmp){
            super.onPostExecute(bmp);
            if (listener != null) {
                listener.downloadImageFinished(bmp);
            }
        }

        /**
         * Returns null when the response is not 200 OK, when the stream is not a decodable image,
         * or on an IOException, which covers a malformed URL. Once the connection object exists,
         * finally disconnects it on every path.
         */
        private Bitmap download_Image(String url) {

            Bitmap bm = null;
            HttpURLConnection con = null;
            InputStream is = null;
            try {
                URL imageUrl = new URL(url);
                con = (HttpURLConnection) imageUrl.openConnection();
                con.connect();
                if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = con.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    bm = BitmapFactory.decodeStream(bis);
                    bis.close();
                    is.close();

                }
            }
            catch (IOException e) {
                Log.e(TAG, "Error getting the image from server : " + e.getMessage());

            } finally {
                if(con != null) {
                    try {
                        con.disconnect();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Connection disconnect Exception:" + e.toString());
                    }
                }
            }

            return bm;
        }
    }
    //endregion
}
