/*
 * Keeps a local copy of team logos in step with a remote manifest. getLogoFile fetches
 * team-logos.txt through WHDownloader; doOnPostExecute compares its lastLogoUpdatedAt with the
 * timestamp saved in WHDataStorageManager and, when the manifest is newer or nothing is saved,
 * lists one image per team. DownloadTask then fetches each PNG on a background thread and writes
 * it through saveImageToInternalStorage into files/logos/ as competitionId_teamId.png. The new
 * timestamp is saved only when every image was saved, so a partial run is repeated in full next
 * time. Failures are logged rather than sent to the listener.
 */
package com.wh.us.action;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import androidx.arch.core.util.Function;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHAPIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * <p>This class gets the logos from the logo URL</p>
 */
public class WHGetLogos implements WHDownloadTaskListener {
    public static String TAG = WHGetLogos.class.getSimpleName();
    private static final String LOGO_FILE_NAME = "team-logos.txt";

    private final Activity activity;
    private final WHDataRefreshListener dataRefreshListener;
    private WHDownloader dataDownloader;
    /**
     * Manifest timestamp kept here so the background completion callback can persist it after all
     * images are saved.
     */
    private String lastUpdatedAt;

    public WHGetLogos(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
    }

    /**
     * No request is made when the configured logo URL is empty.
     */
    public void getLogoFile() {
        if (!"".equals(WHEnvironmentManager.shared().getLogoUrl())) {
            executeDownloader();
        }
    }

    private void executeDownloader() {
        initDownloader();
        dataDownloader.processRequest();
    }

    private void initDownloader() {
        dataDownloader = new WHDownloader(this, activity);
        dataDownloader.isJSONType = true;
        dataDownloader.addRequestProperty(WHAPIHelper.getUserAgent(activity));
        // The manifest sits at the logo base URL plus "/team-logos.txt"; team images use the same
        // base.
        String urlString = WHEnvironmentManager.shared().getLogoUrl() + "/" + LOGO_FILE_NAME;
        dataDownloader.setRequestURLString(urlString);
    }

    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }

    /**
     * responseCode is not checked: any body that fails to parse as JSON, lacks a key or has an
     * unparseable date is logged and nothing is downloaded.
     */
    @Override
    public void doOnPostExecute(int responseCode, String responseBody) {
        Log.i(TAG, "doOnPostExecute: " + responseCode + " : " + responseBody);
        final String logoUrl = WHEnvironmentManager.shared().getLogoUrl() + "/";
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            lastUpdatedAt = jsonObject.getString("lastLogoUpdatedAt");
            String savedLogoUpdatedAt = WHDataStorageManager.shareManager(activity).getLogoLastUpdatedAt();
            // The saved timestamp is parsed with the same pattern, so both sides compare as
            // instants.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date updatedAt = dateFormat.parse(lastUpdatedAt);
            boolean isDownloadNeeded = true;
            // Download is skipped only when the manifest time is not later than the saved one; no
            // saved value or an unparseable one forces a download.
            if (savedLogoUpdatedAt != null) {
                Date savedUpdatedAt = dateFormat.parse(savedLogoUpdatedAt);
                if (updatedAt != null && savedUpdatedAt != null && updatedAt.getTime() <= savedUpdatedAt.getTime()) {
                    isDownloadNeeded = false;
                }
            }
            if (isDownloadNeeded) {
                // E.g. a league with competitionId 7, path "p" and teamIds [3, 4] yields
                // base/p/3.png and base/p/4.png, saved as 7_3.png and 7_4.png.
                JSONArray leagues = jsonObject.getJSONArray("leagues");
                List<ImageDetail> images = new ArrayList<>();
                for (int i = 0; i < leagues.length(); i++) {
                    JSONObject league = leagues.getJSONObject(i);
                    final int competitionId = league.getInt("competitionId");
                    final String competitionPath = logoUrl + league.getString("path") + "/";
                    JSONArray teamIds = league.getJSONArray("teamIds");
                    for (int j = 0; j < teamIds.length(); j++) {
                        final int teamId = teamIds.getInt(j);
                        final String teamPath = competitionPath + teamId + ".png";

                        images.add(new ImageDetail(competitionId, teamId, teamPath));
                    }
                }
                // The first callback persists the timestamp; the second routes each decoded bitmap
                // back to this instance's saver.
                new DownloadTask(input -> {
                    WHDataStorageManager.shareManager(activity).setLogoLastUpdatedAt(lastUpdatedAt);
                    return null;
                }, this::saveImageToInternalStorage)
                        .execute(images.toArray(new ImageDetail[0]));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Lets the static DownloadTask write files without knowing about the activity.
     */
    private interface ImageSaver {
        void saveImageToInternalStorage(final Bitmap bitmap, final String filename);
    }

    /**
     * One team image to fetch: the ids form the file name and path is the full image URL.
     */
    private static class ImageDetail {
        private final int competitionId;
        private final int teamId;
        private final String path;

        public ImageDetail(final int competitionId, final int teamId, final String path) {
            this.competitionId = competitionId;
            this.teamId = teamId;
            this.path = path;
        }

        public int getCompetitionId() {
            return competitionId;
        }

        public int getTeamId() {
            return teamId;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * Runs the image downloads off the main thread; it reaches outer state only through its two
     * callbacks, and progress and cancel hooks do nothing.
     */
    private static class DownloadTask extends AsyncTask<ImageDetail, Integer, List<String>> {
        private final Function<Void, Void> onLastLogo;
        private final ImageSaver imageSaver;

        private DownloadTask(final Function<Void, Void> onLastLogo, final ImageSaver imageSaver) {
            this.onLastLogo = onLastLogo;
            this.imageSaver = imageSaver;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<String> doInBackground(final ImageDetail... logoDetails) {
            Log.d("doInBackground", "doInBackground: ");
            // One client serves every request in this batch.
            final OkHttpClient client = new OkHttpClient.Builder().build();
            final List<String> returnLogos = new ArrayList<>();
            // This try wraps the whole loop, so one IOException stops all remaining downloads and
            // leaves the count short.
            try {
                for (final ImageDetail logoDetail : logoDetails) {
                    final String filename = logoDetail.getCompetitionId() + "_" + logoDetail.getTeamId();
                    final Request getPng = new Request.Builder().url(logoDetail.getPath()).build();
                    // try-with-resources closes each response so its connection is released before
                    // the next request.
                    try (final Response execute = client.newCall(getPng).execute()) {
                        final ResponseBody body = execute.body();
                        // A missing body or undecodable image is skipped and not counted, which
                        // blocks the timestamp update.
                        if (body != null) {
                            final Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
                            if (bitmap == null) continue; // not an image: no logo to save
                            imageSaver.saveImageToInternalStorage(bitmap, filename + ".png");
                            returnLogos.add(filename);
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }

            // E.g. 10 logos with 9 saved leaves the timestamp unchanged, so the whole set is
            // fetched again next time; an empty array matches 0 == 0 and saves it. The callback
            // runs on the background thread.
            if (returnLogos.size() == logoDetails.length) {
                onLastLogo.apply(null);
            }

            return returnLogos;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Called from the background thread; creates files/logos/ when needed and overwrites any
     * existing file of that name.
     */
    protected void saveImageToInternalStorage(final Bitmap bitmap, final String filename) {
        final File directory = new File(activity.getFilesDir() + "/logos/");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        final File file = new File(directory, filename);
        Log.d(TAG, String.valueOf(file));

        try (final OutputStream outputStream = new FileOutputStream(file)) {

            // The quality argument does not matter for PNG, which is lossless; write errors are
            // only logged, so the caller still counts the logo as saved.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void downloadWithError(int responseCode) {
    }

    @Override
    public void downloadDidFinish(String result) {

    }
}
