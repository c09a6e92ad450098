package com.wh.us.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHRequestProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * helper class to handle API related functions and common setting functions for all API requests.
 *
 */

public class WHAPIHelper {
    public static String TAG = "WHAPIHelper";

    private static final String TELEPHONE_URL = "tel:";
    private static final String MAIL_TO_URL = "mailto:";
    public static final String OPEN_BROWSER_URL = "whrm://open-in-browser:";
    private static final String CLOSE_URL = "whrm://close";

    /**
     * generate Api url with token.
     *
     * @param requestUrl original url which needs to add the token.
     * @param baseUrl    the url that need to be used as server IP
     * @return the request url with token param.
     */
    public static String getMobileApiRequestUrl(Context context, String baseUrl, String requestUrl) {
        // Returns null when either part is empty, so callers must check the result.
        if (WHUtility.isEmpty(requestUrl) || WHUtility.isEmpty(baseUrl)) {
            return null;
        }

        String token = WHUserInfo.shared().getToken();
        String accountNumber = WHUserInfo.shared().getAccountNumber();
        // Values are concatenated as they are, without encoding; a null token or account number
        // becomes the text "null".
        String params = "token=" + token + "&account_id=" + accountNumber;
        // Example: "/bets" gives base + "/bets?token=T&account_id=A"; "/bets?x=1" gives base +
        // "/bets?x=1&token=T&account_id=A".
        String queryMark = "&";
        if (!requestUrl.contains("?")) {
            queryMark = "?";
        }
        return baseUrl + requestUrl + queryMark + params;
    }

    /**
     * Generate the user agent info
     *
     * @param context Application context
     * @return WHRequestProperty User-Agent object
     */
    public static WHRequestProperty getUserAgent(Context context) {
        if (context == null) {
            return null;
        }
        String versionName = WHEnvironmentManager.shared().getAppVersionWithoutBuildNumber();
        String orientation = WHEnvironmentManager.shared().getOsVersion();
        String brandName = context.getString(R.string.brand_name);
        // Result has the form "WHUSSports/<version> ANDROID/<os version> (Brand <brand>)".
        String userAgentMsg = "WHUSSports/" + versionName + " ANDROID/" + orientation + " (Brand " + brandName + ")";

        Log.i(TAG, "getUserAgent: " + userAgentMsg);
        WHRequestProperty userAgent = new WHRequestProperty("User-Agent", userAgentMsg);
        return userAgent;
    }

    /**
     * Returns null for a null context, otherwise a new mutable map, so callers such as the
     * downloader can add headers to it.
     */
    public static Map<String, String> getWHDefaultHeaders(Context context) {
        if (context == null) {
            return null;
        }
        Map<String, String> headers = new HashMap<>();

        WHRequestProperty userAgent = getUserAgent(context);
        WHRequestProperty baseAuth = getApiBasicAuth(context);

        // Both properties are non-null here because the context was checked above.
        headers.put(userAgent.getHeader(), userAgent.getValue());
        headers.put(baseAuth.getHeader(), baseAuth.getValue());

        return headers;
    }

    /**
     * Create the Basic Authentication Property that containing user name and password.
     *
     * @param context used to get the base auth string.
     * @return null if the input param is null, otherwise right property.
     */
    public static WHRequestProperty getApiBasicAuth(Context context) {
        if (context == null) {
            return null;
        }
        // The resource value is sent as the header value unchanged.
        String basicAuthString = context.getString(R.string.api_basic_auth);
        WHRequestProperty basicAuth = new WHRequestProperty("Authorization", basicAuthString);
        return basicAuth;
    }

    public static String getApiBasicAuthUserName(Context context) {
        if (context == null) {
            return null;
        }
        String decodedBasicAuth = getBasicAuthDecoded(context);
        // The user name is the part before the first colon; an empty decoded value gives an empty
        // name.
        String [] split = decodedBasicAuth.split(":");
        return split[0];
    }

    public static String getApiBasicAuthPassword(Context context) {
        if (context == null) {
            return null;
        }

        String decodedBasicAuth = getBasicAuthDecoded(context);
        // A decoded value without a colon gives an empty password.
        String [] split = decodedBasicAuth.split(":");
        String password = "";
        if (split.length > 1) {
            password = split[1];
        }

        return password;
    }

    private static String getBasicAuthDecoded(Context context) {
        String basicAuthEncodedString = context.getString(R.string.api_basic_auth);

        if (WHUtility.isEmpty(basicAuthEncodedString)) {
            return "";
        }

        try {
            // The "Basic " prefix is removed before decoding; any failure yields "", so user name
            // and password both come back empty.
            byte[] data = Base64.decode(basicAuthEncodedString.replace("Basic ", ""), Base64.DEFAULT);
            return new String(data, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "Failed to decode basic auth: " , e);
            return "";
        }
    }


    /**
     * Create the session token property holding the user token.
     *
     * @param context used to get the session token.
     * @return null if the input param is null, otherwise right property.
     */
    public static WHRequestProperty getSessionToken(Context context) {
        if (context == null) {
            return null;
        }

        String token = WHUserInfo.shared().getToken();
        WHRequestProperty sessionToken = new WHRequestProperty("X-Session-Id", token);
        return sessionToken;
    }

    /**
     * Create the session token property holding the user token.
     *
     * @param context used to get the session token.
     * @return null if the input param is null, otherwise right property.
     */
    public static WHRequestProperty getGCSessionToken(Context context) {
        if (context == null) {
            return null;
        }

        String token = WHUserInfo.shared().getToken();
        // Same token as getSessionToken, under a different header name.
        WHRequestProperty sessionToken = new WHRequestProperty("X-WHUS-SESSION", token);
        return sessionToken;
    }

    /**
     * Override the current webpage if opened in a modal and let user close it.
     *
     * @param urlString Current opened URL.
     * @return true or false
     */
    public static boolean shouldOverrideAndCloseWebViewModal(String urlString) {
        if (WHUtility.isEmpty(urlString)) {
            return false;
        }

        // Exact match ignoring case, unlike the other URL checks, which match anywhere in the
        // string.
        return CLOSE_URL.equalsIgnoreCase(urlString);
    }

    /**
     * check if the URL is a telephone URL
     *
     * @param urlString original url
     * @return true or false
     */
    public static boolean isTelephoneUrl(String urlString) {
        if (WHUtility.isEmpty(urlString)) {
            return false;
        }
        // Matches anywhere in the URL, not only as the scheme.
        return urlString.contains(TELEPHONE_URL);
    }

    /**
     * check if the URL is a mail URL
     *
     * @param urlString original url
     * @return true or false
     */
    public static boolean isMailToUrl(String urlString) {
        if (WHUtility.isEmpty(urlString)) {
            return false;
        }
        return urlString.contains(MAIL_TO_URL);
    }

    /**
     * check if the URL should be opened by browser app directly.
     *
     * @param urlString original url
     * @return true or false
     */
    public static boolean isOpenBrowserUrl(String urlString) {
        if (WHUtility.isEmpty(urlString)) {
            return false;
        }
        return urlString.contains(OPEN_BROWSER_URL);
    }

    /**
     * @return connection timeout milliseconds
     */
    public static int getConnectionTimeoutMilliseconds () {
        double connectionTimeoutSeconds = WHUtility.parseDouble(WHEnvironmentManager.shared().getConnectionTimeoutSeconds(),
                60.0);

        // The fraction is dropped before multiplying, e.g. 2.5 seconds becomes 2000 ms.
        return ((int)connectionTimeoutSeconds) * 1000;
    }

    /**
     * get json post params from hash map
     * @param postParams hash map
     * @return json string
     */
    public static String getJsonPostParamsString(HashMap<String, String> postParams) {
        JSONObject obj = new JSONObject();
        try {
            // obj starts as an empty object, so "{}" is returned if this constructor throws.
            obj = new JSONObject(postParams);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return obj.toString();
    }
}
