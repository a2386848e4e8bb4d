/*
 * A full-screen dialog around a WebView built in code; call loadUrl after constructing to show a
 * page.
 */
package jedi.cabbagesdk.module.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jedi.cabbagesdk.module.util.CabbageResFinder;

/**
 * Shows an agreement or policy page in a WebView.
 */
public class CabbagePrivacyWebDialog extends Dialog {

    private final WebView webView;

    public CabbagePrivacyWebDialog(Activity activity) {
        // The style is found by name; if it is missing the id is 0 and the default dialog theme is
        // used.
        super(activity, CabbageResFinder.getId(activity, "style", "cbg_ui_dialog"));
        webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
