/*
 * Shows an external web page in a WebView and sends the signed-in user's account number, token and
 * hidden-limit flags with the first request. onCreateView reads the link set by setExternalLink,
 * so that call has to come before the view is created. It builds the query string from the shared
 * user info plus getLimitParams. Links marked for posting also get a form body of user fields; the
 * rest load by GET with the basic-auth header. The inner web client then routes later navigation:
 * special URLs close the modal, dial, open the browser or compose mail, and pages on the link's
 * own host are reloaded with the auth header.
 */
package com.wh.us.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHFeatureManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHExternalLink;
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHUtility;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fragment class used for External Links
 */
public class WHExternalLinkWebFragment extends WHBaseFragment {

    /**
     * Stays null when onCreateView returns early for a missing link, because the assignment below
     * is skipped.
     */
    public WebView webview;

    private WHExternalLink externalLink;
    private ProgressBar progressSpinner;
    /**
     * Holds the form body from the most recent post-style load; it is assigned only on that path.
     */
    private String postData;
    /**
     * True from view creation until the first finished page hides the spinner, so later page loads
     * leave the spinner alone.
     */
    private boolean isShowingSpinner;

    public WHExternalLinkWebFragment() {
        // Required empty public constructor
    }

    public void setExternalLink(WHExternalLink externalLink) {
        this.externalLink = externalLink;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_external_link_web, container, false);
        progressSpinner = root.findViewById(R.id.loadingSpinner);
        isShowingSpinner = true;

        // With no link or an empty URL, the layout is returned with the spinner still visible and
        // the WebView never configured or loaded.
        if (externalLink == null || WHUtility.isEmpty(externalLink.getUrl())) {
            return root;
        }
        Log.i(TAG, "externalLink: "+externalLink.getUrl());

        webview = root.findViewById(R.id.externalFragmentWebView);
        webview.setWebViewClient(new WHWebClient());
        webview.setWebChromeClient(new WebChromeClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setLoadWithOverviewMode(true);

        // Mixed-content mode, slow whole-document draw and third-party cookies are set only on API
        // 21 and above; older devices keep their defaults.
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            WebView.enableSlowWholeDocumentDraw();
            CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
        }
        String accountNumber = WHUserInfo.shared().getAccountNumber();
        String token = WHUserInfo.shared().getToken();
        String ip_address = WHUtility.getLocalIpAddress();
        String firstName = WHUserInfo.shared().getFirstName();
        String lastName = WHUserInfo.shared().getLastName();
        String nickName = WHUserInfo.shared().getNickName();
        String url = externalLink.getUrl();

        String postData;
        // The form body always starts with ACCT_ID, and each optional field is added only when it
        // is non-null and non-empty. Values are appended as-is, with no URL encoding. For example,
        // account 123, token abc, no IP and first name Ann give
        // "ACCT_ID=123&TOKEN=abc&FIRST_NAME=Ann&Authorization=" followed by the basic-auth string.
        if (externalLink != null && externalLink.isShouldPost()) {
            postData = "ACCT_ID="+accountNumber;
            if (token != null && !token.isEmpty())
                postData += "&TOKEN="+token;
            if (ip_address != null && !ip_address.isEmpty())
                postData += "&IP_ADDRESS="+WHUtility.getLocalIpAddress();
            if (firstName != null && !firstName.isEmpty())
                postData += "&FIRST_NAME="+firstName;
            if (lastName != null && !lastName.isEmpty())
                postData += "&LAST_NAME="+lastName;
            if (nickName != null && !nickName.isEmpty())
                postData += "&NICK_NAME="+nickName;
            postData += "&Authorization="+getActivity().getString(R.string.api_basic_auth);
            if (url.contains("https")) {
                url.replace("https", "");
            }

            // The post data carries the token and credentials, so only its size is logged
            Log.i(TAG, "postD: " + postData.length() + " chars");
            this.postData = postData;
            // Picks the query separator: "?" when the URL has no query yet, otherwise "&". A URL
            // ending in "/page?lang=en" therefore continues with "&ACCT_ID=".
            if (!url.contains("?")) {
                url += "?";
            } else {
                url += "&";
            }
            // Unlike the form body, the query adds ACCT_ID and TOKEN without emptiness checks,
            // then any HIDDEN_LIMITS parameter.
            url += "ACCT_ID="+accountNumber+"&TOKEN="+token + getLimitParams();
            // Sends the body as a form POST, encoded with the platform default charset.
            webview.postUrl(url, postData.getBytes());
        } else {
            if (!url.contains("?")) {
                url += "?";
            } else {
                url += "&";
            }
            url += "ACCT_ID=" + accountNumber+"&TOKEN="+token + getLimitParams();
            // Plain GET load that carries the basic-auth headers from WHAPIHelper.
            webview.loadUrl(url, WHAPIHelper.getApiBasicAuth(getActivity()).getHeaderMap());
        }

        return root;
    }

    /**
     * Returns "" when nothing is hidden, otherwise "&HIDDEN_LIMITS=" with a comma list in the
     * fixed order deposit, spend, time. When the self-limits feature is off, all three are hidden
     * whatever the environment says. Checks ignore case, so "N" also counts. Example: spending
     * "n", time "N", deposit "y" gives "&HIDDEN_LIMITS=spend,time".
     */
    private String getLimitParams() {
        String limitParams = "";

        if (!WHFeatureManager.shared().isSelfLimitsAllowed()) {
            // If Self-limits are disabled in feature enablement, we hide all limits
            limitParams = "&HIDDEN_LIMITS=deposit,spend,time";
        } else if (WHEnvironmentManager.shared().getUseTimeLimits().equalsIgnoreCase("n")
                || WHEnvironmentManager.shared().getUseSpendingLimits().equalsIgnoreCase("n")
                || WHEnvironmentManager.shared().getUseDepositLimits().equalsIgnoreCase("n")
        ) {
            // If a particular limit is disabled in Environment config, we hide it
            String hiddenLimits = "";
            if (WHEnvironmentManager.shared().getUseDepositLimits().equalsIgnoreCase("n")) {
                hiddenLimits += "deposit";
            }
            if (WHEnvironmentManager.shared().getUseSpendingLimits().equalsIgnoreCase("n")) {
                // A comma goes in only before the second and later names, so the list never starts
                // with one.
                if (!hiddenLimits.equalsIgnoreCase("")) {
                    hiddenLimits += ",";
                }
                hiddenLimits += "spend";
            }
            if (WHEnvironmentManager.shared().getUseTimeLimits().equalsIgnoreCase("n")) {
                if (!hiddenLimits.equalsIgnoreCase("")) {
                    hiddenLimits += ",";
                }
                hiddenLimits += "time";
            }
            limitParams = "&HIDDEN_LIMITS="+hiddenLimits;
        }
        return limitParams;
    }

    /**
     * Inner class, so it reads the fragment's externalLink, webview, spinner and activity
     * directly.
     */
    private class WHWebClient extends WebViewClient
    {
        /**
         * Special URLs are checked in the order close, telephone, open-in-browser, mailto, and the
         * first match wins. Every path returns true, so the WebView never navigates by itself:
         * each URL either goes to an intent or close, or is reloaded through view.loadUrl below.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (WHAPIHelper.shouldOverrideAndCloseWebViewModal(url)) {
                // This url closes the modal webview
                FragmentActivity activity = getActivity();
                // The close URL finishes the activity only when the fragment sits in
                // WHModalWebViewActivity. Anywhere else the navigation is swallowed and the
                // current page stays.
                if (activity != null) {
                    if (activity instanceof WHModalWebViewActivity) {
                        activity.finish();
                    }
                }
                return true;
            } else if (WHAPIHelper.isTelephoneUrl(url)) {
                // If we get the URL to dial the phone number, we want it to dial the phone number
                handlePhoneNumberClick(url);
                return true;
            } else if (WHAPIHelper.isOpenBrowserUrl(url)) {
                handleOpenBrowserClick(url);
                return true;
            } else if (WHAPIHelper.isMailToUrl(url)) {
                handleMailToClick(url);
                return true;
            }

            // The auth headers are re-sent only to the host of the original link, so other hosts
            // are loaded without them.
            if (isExternalLinkHost(url)) {
                view.loadUrl(url, WHAPIHelper.getApiBasicAuth(getActivity()).getHeaderMap());
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        /**
         * Compares hosts ignoring case. It returns false when either URL is null or the link has
         * no host, and a subdomain of the link's host counts as a different host.
         */
        private boolean isExternalLinkHost(String url) {
            if (externalLink == null || externalLink.getUrl() == null || url == null) {
                return false;
            }
            String linkHost = Uri.parse(externalLink.getUrl()).getHost();
            String host = Uri.parse(url).getHost();
            return linkHost != null && linkHost.equalsIgnoreCase(host);
        }

        private void handlePhoneNumberClick(String url) {
            // When telephony is unavailable the tel: click does nothing, yet the override still
            // reports it handled.
            if (WHUtility.isTelephoneEnabled(getContext())) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            }
        }

        private void handleOpenBrowserClick(String url) {
            // Strips the custom prefix so the rest opens as an ordinary URL in whatever app
            // handles ACTION_VIEW.
            String formattedUrl = url.replace("whrm://open-in-browser:", "");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(formattedUrl));
            startActivity(intent);
        }

        private void handleMailToClick(String url) {
            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse(url));

            startActivity(selectorIntent);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // For post-style links, any request whose URL starts with the link URL is fetched by
            // getNewResponse with the auth header instead of by the WebView.
            if (externalLink.isShouldPost() && url.startsWith(externalLink.getUrl())) {
                return getNewResponse(url);
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Log.d(TAG, request.getUrl().toString());
            String url = request.getUrl().toString();
            // Both branches defer to super, whose default implementation forwards to the
            // string-URL overload above, so that overload makes the decision.
            if (externalLink.isShouldPost() && url.startsWith(externalLink.getUrl())) {
                return super.shouldInterceptRequest(view, request);
            } else {
                return super.shouldInterceptRequest(view, request);
            }
        }

        /**
         * Runs a blocking GET with a new OkHttpClient on the WebView's background request thread.
         * The MIME type is left null, and the encoding comes from the content-encoding header,
         * defaulting to "utf-8". Any exception, including a detached fragment where getActivity()
         * is null, returns null, and the WebView then loads the request itself.
         */
        protected WebResourceResponse getNewResponse(String url)
        {
            try
            {
                OkHttpClient httpClient = new OkHttpClient();
                Request req = new Request.Builder()
                                            .url(url.trim())
                                            .addHeader("Authorization", getActivity().getString(R.string.api_basic_auth))
                                            .build();
                Response postResponse = httpClient.newCall(req).execute();

                WebResourceResponse response = new WebResourceResponse(null, postResponse.header("content-encoding", "utf-8"), postResponse.body().byteStream());
                return response;
            }
            catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Log.i(TAG, "onReceivedSslError " + error.getPrimaryError());
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setPositiveButton(R.string.continue_button_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i(TAG, "onReceivedError " + description);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the first finished page hides the spinner; the flag stops repeat work on later
            // loads.
            if (isShowingSpinner) {
                progressSpinner.setVisibility(View.GONE);
                isShowingSpinner = false;
            }

            if (externalLink != null) {
                // Runs after each finished page, but only for the link whose title matches the
                // live-chat nav string (ignoring case). It fills the first and last name inputs by
                // element id, and JSONObject.quote escapes quotes in the names.
                if (externalLink.getTitle().equalsIgnoreCase(view.getContext().getString(R.string.nav_item_live_chat))) {
                    // Names are passed as quoted JS string literals
                    if(WHUserInfo.shared().getFirstName() != null && !WHUserInfo.shared().getFirstName().equalsIgnoreCase("")) {
                        String script = "document.getElementById('rn_TextInput_5_Contact.Name.First').value = " + JSONObject.quote(WHUserInfo.shared().getFirstName());
                        webview.evaluateJavascript(script, null);
                    }
                    if(WHUserInfo.shared().getLastName() != null && !WHUserInfo.shared().getLastName().equalsIgnoreCase("")) {
                        String script = "document.getElementById('rn_TextInput_7_Contact.Name.Last').value = " + JSONObject.quote(WHUserInfo.shared().getLastName());
                        webview.evaluateJavascript(script, null);
                    }
                }
            }
        }
    }
}
