/*
 * Robolectric tests of the CabbageWebView pay page, opened with the pay URL as its "url" extra: it
 * loads the page, registers itself as the JavaScript object "Cabbage", shows a progress dialog
 * while loading, reports paid or unpaid through CabbageSDK, handles the back key and a link
 * client, and shows a toast without network. Outcomes are read from the "onResult" log lines
 * CabbageSDK writes.
 */
package jedi.cabbagesdk.module.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import net.pelmenia.space.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CabbageWebViewTest {

    private static final String PAY_URL = "http://sdk.server.example/pay?order=JH1";

    private CabbageWebView open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CabbageWebView.class).putExtra("url", PAY_URL);
        // setup runs the activity through create, start and resume, so the page load has already
        // happened.
        return Robolectric.buildActivity(CabbageWebView.class, intent).setup().get();
    }

    private static ShadowWebView web(CabbageWebView page) {
        return shadowOf((WebView) page.findViewById(R.id.cbg_web_view));
    }

    private static boolean result(String state) {
        // CabbageSDK posts results to the main looper, so it must be idled before the log line
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CabbageSDK")) {
            // A prefix match, so "onResult PAY_SUCCESS" matches whatever JSON follows; the log
            // keeps every line of the test, earlier ones too.
            if (item.msg.startsWith("onResult " + state)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loadsThePayPageWithProgressAndTheCabbageObject() {
        CabbageWebView page = open();
        ShadowWebView web = web(page);
        assertEquals(PAY_URL, web.getLastLoadedUrl());
        assertSame(page, web.getJavascriptInterface("Cabbage"));

        // The client's callbacks are called directly to act as a page starting and finishing.
        web.getWebViewClient().onPageStarted((WebView) page.findViewById(R.id.cbg_web_view), PAY_URL, null);
        CabbageProgressDialog progress = (CabbageProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("正在加载", ((TextView) progress.findViewById(R.id.mango_sdk_progress_msg)).getText().toString());
        web.getWebViewClient().onPageFinished((WebView) page.findViewById(R.id.cbg_web_view), PAY_URL);
        assertFalse(progress.isShowing());
    }

    @Test
    public void paidThenBackIsPaySuccessOnly() {
        CabbageWebView page = open();
        page.onPayResult(0, "支付成功");
        assertTrue(result("PAY_SUCCESS"));
        page.onBack(-1, "返回");
        // Back after a payment closes the page without adding a PAY_FAIL.
        assertTrue(page.isFinishing());
        assertFalse(result("PAY_FAIL"));
    }

    @Test
    public void backBeforePaymentIsPayFail() {
        CabbageWebView page = open();
        page.onBack(-1, "取消支付");
        assertTrue(result("PAY_FAIL"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void backKeyReturnsToThePayPageThenLeavesUnpaid() {
        CabbageWebView page = open();
        ((WebView) page.findViewById(R.id.cbg_web_view)).loadUrl("http://sdk.server.example/help");
        // The help page loaded just above gives one step of history, so this first back returns to
        // the pay page and keeps the activity open.
        page.onBackPressed();
        assertEquals(PAY_URL, web(page).getLastLoadedUrl());
        assertFalse(page.isFinishing());

        page.onBackPressed();
        // With no history left, back closes the page unpaid.
        assertTrue(result("PAY_FAIL"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void kitKatClientLoadsLinksItselfOnce() {
        CabbageWebView page = open();
        WebView view = page.findViewById(R.id.cbg_web_view);
        // true means the client loaded the link into the same WebView itself.
        assertTrue(page.new for443Or444Client().shouldOverrideUrlLoading(view, "http://sdk.server.example/help"));
        assertEquals("http://sdk.server.example/help", web(page).getLastLoadedUrl());
    }

    @Test
    public void noNetworkShowsAToastInsteadOfThePage() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is set before the page opens.
        shadowOf(manager).setActiveNetworkInfo(null);
        CabbageWebView page = open();
        assertEquals("请检查网络是否连接", ShadowToast.getTextOfLatestToast());
        // No URL was loaded.
        assertEquals(null, web(page).getLastLoadedUrl());
    }
}
