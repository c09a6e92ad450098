package com.wh.us.interfaces;

/**
 * Callbacks of a download task (WHDownloader): before the request, the raw status and body after it,
 * and the success or error outcome.
 */
public interface WHDownloadTaskListener {

    void doOnPreExecute();

    void doOnPostExecute(int statusCode, String body);

    void downloadDidFinish(String data);

    void downloadWithError(int errorCode);
}
