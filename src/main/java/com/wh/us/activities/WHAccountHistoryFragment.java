/*
 * Shows the user's account history page in a WebView. The open-ticket flag comes from
 * setOpenTicket or, after recreation, from saved state in onCreate, and onSaveInstanceState writes
 * it back. onCreateView inflates the layout, then setupWebView configures the WebView and ties the
 * spinner to page loading. The page URL is built from the accounts base URL, the account number
 * and the flag, and is loaded with basic-auth and session-token headers.
 */
package com.wh.us.activities;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHRequestProperty;
import com.wh.us.utils.WHAPIHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the account history web content inside the app.
 */
public class WHAccountHistoryFragment extends WHBaseFragment {

    private WebView webView;
    private ProgressBar loadingSpinner;
    /**
     * Boxed so that null means not set yet; getAccountHistoryUrl unboxes it, so it must be
     * non-null by the time the view is created.
     */
    private Boolean isOpenTicket;

    private static final String KEY_OPEN_TICKET = "isOpenTicket";

    public void setOpenTicket(Boolean openTicket) {
        isOpenTicket = openTicket;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check lets a value given through setOpenTicket take precedence; saved state
        // fills the flag only when the fragment was recreated without one.
        if (isOpenTicket == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_OPEN_TICKET))
            isOpenTicket = savedInstanceState.getBoolean(KEY_OPEN_TICKET);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written while the flag is unset, so after recreation onCreate's containsKey
        // test leaves it null.
        if (isOpenTicket != null)
            outState.putBoolean(KEY_OPEN_TICKET, isOpenTicket);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wh_account_history,container,false);
        this.webView = (WebView)view.findViewById(R.id.webView);
        this.loadingSpinner = (ProgressBar)view.findViewById(R.id.loadingSpinner);
        setupWebView();
        return view;
    }

    private void hideLoadingSpinner() {
        this.loadingSpinner.setVisibility(View.GONE);
    }

    private void showLoadingSpinner() {
        this.loadingSpinner.setVisibility(View.VISIBLE);
    }

    private void setupWebView() {
        if (this.webView == null)
            return;
        // The spinner shows when any page in this WebView starts loading and hides when it
        // finishes, so it also tracks navigation inside the page.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoadingSpinner();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoadingSpinner();
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSupportZoom(true);
        // These calls exist only from Lollipop on, so older devices load without them.
        // Compatibility mode allows some insecure content on a secure page, and third-party
        // cookies are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            WebView.enableSlowWholeDocumentDraw();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this.webView, true);
        }
        // The headers map is built fresh here and applies to this load.
        this.webView.loadUrl(getAccountHistoryUrl(isOpenTicket), getAccountHistoryWebRequestHeaders());
    }

    private String getAccountHistoryUrl(Boolean isOpenTicket) {
        String baseUrl = WHEnvironmentManager.shared().getAccountsApiBaseUrl();

        // With base B, account 123 and the flag true this gives B + "history/123?onlyOpen=1", and
        // false gives onlyOpen=0. No separator is added, so the base must end with one.
        String accountHistoryUrl = baseUrl + "history/" +
                WHUserInfo.shared().getAccountNumber() +
                "?onlyOpen=" + (isOpenTicket ? "1" : "0");

        Log.i(TAG, "Account History Url: " + accountHistoryUrl);
        return accountHistoryUrl;
    }

    private Map<String, String> getAccountHistoryWebRequestHeaders() {
        Map<String, String> requestHeaders = new HashMap<String, String>();

        WHRequestProperty requestPropertyBasicAuth = WHAPIHelper.getApiBasicAuth(getActivity());
        // The session header's name comes from a string resource and its value from the shared
        // user info; the basic-auth header comes ready-made from the helper.
        WHRequestProperty requestPropertySessionToken = new WHRequestProperty(getActivity().getString(R.string.header_session_token_key), WHUserInfo.shared().getToken());

        // The map is keyed by header name, so each header is sent once with the value put last.
        requestHeaders.put(requestPropertyBasicAuth.getHeader(), requestPropertyBasicAuth.getValue());
        requestHeaders.put(requestPropertySessionToken.getHeader(), requestPropertySessionToken.getValue());

        return requestHeaders;
    }
}
