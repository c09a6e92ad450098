package com.wh.us.views;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Button;

/**
 * A button that a web page can press: registered with WebView.addJavascriptInterface, the page
 * script calls performClick(), which runs the button's click listener.
 */
public class WHJSButton extends Button {

    public WHJSButton(Context context) {
        super(context);
    }

    @JavascriptInterface
    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
