/*
 * Shows a payment page in a WebView and reports the outcome to CabbageSDK through doCpPayCallback.
 * The start URL comes from the "url" intent extra and is kept in payUrl, which both Back and
 * onResume return to. Navigation goes through one of two WebViewClients chosen by Android release.
 * Both send non-http links to other apps with ACTION_VIEW and load the WeChat Pay page once with
 * realm as its referrer, then set pendingReload so that onResume reloads payUrl when the user
 * comes back. Page script reports results through onPayResult and onBack, exposed as "Cabbage".
 */
package jedi.cabbagesdk.module.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import jedi.cabbagesdk.module.CabbageSDK;
import jedi.cabbagesdk.module.util.CabbageLog;
import jedi.cabbagesdk.module.util.CabbageResFinder;
import jedi.cabbagesdk.module.util.CabbageUtil;

public class CabbageWebView extends Activity {
	/**
	 * Set to "wx" once a WeChat Pay URL is seen and cleared in onResume; it decides whether a
	 * failed external launch is treated as a missing WeChat app.
	 */
	private String payMethod = "";
	private WebView webView;
	private CabbageProgressDialog progressDlg;
	/**
	 * Set when the page reports result 0; after that, leaving the page reports no failure.
	 */
	private boolean isPayState = false;
	private String payUrl;
	/**
	 * Sent as the Referer header for the WeChat Pay page, or used as the base URL of the redirect
	 * page on 4.4.3 and 4.4.4.
	 */
	private String realm = "http://sdk.server.example";
	/**
	 * True from sending the WeChat Pay page until the next onResume; while set, further WeChat Pay
	 * URLs are dropped.
	 */
	private boolean pendingReload;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CabbageResFinder.getId(this, "layout", "cbg_activity_webview"));
		webView = findViewById(CabbageResFinder.getId(getBaseContext(), "id", "cbg_web_view"));
		if (webView == null) {
			CabbageLog.debug("webView null");
		} else {
			CabbageLog.debug("webView load");
			// The activity must be started with a "url" string extra, because getExtras() returns
			// null when the intent has no extras.
			String url = getIntent().getExtras().getString("url");
			payUrl = url;
			CabbageLog.debug("WebView_url:" + url);
			showWebView(url);
		}
	}

	private void showWebView(String url) {
		// When offline, only a toast is shown and the WebView loads nothing.
		if (!CabbageUtil.isNetworkConnected(this)) {
			CabbageUtil.showToast(this, "请检查网络是否连接");
		} else {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setSupportZoom(false);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			// Lets page script call onPayResult and onBack as window.Cabbage.
			webView.addJavascriptInterface(this, "Cabbage");
			webView.setWebChromeClient(new WebChromeClient());
			// On these two releases the referrer comes from a script page loaded with realm as its
			// base URL instead of from an extra header.
			if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
				webView.setWebViewClient(new for443Or444Client());
			} else {
				webView.setWebViewClient(new commonClient());
			}
			webView.loadUrl(url);
		}
	}

	class commonClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true at the end means every URL is handled here; http and https pages are
			// loaded into this same WebView.
			if (url.startsWith("http:") || url.startsWith("https:")) {
				if (url.startsWith("https://wx.tenpay.com/")) {
					payMethod = "wx";
					// Only the first WeChat Pay URL is loaded with the Referer header; a repeat
					// before onResume clears pendingReload is swallowed, since true is still
					// returned.
					if (!pendingReload) {
						Map<String, String> extraHeaders = new HashMap<String, String>();
						extraHeaders.put("Referer", realm);
						view.loadUrl(url, extraHeaders);
						pendingReload = true;
					}
				} else {
					view.loadUrl(url);
				}
			} else {
				// Other schemes are handed to whatever app handles them; if none does and the flow
				// is WeChat Pay, the SDK gets code 1 and the activity closes, while for other
				// flows the failure is ignored.
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
					if ("wx".equals(payMethod)) {
						CabbageSDK.getsInst().doCpPayCallback(1, "用户未安装微信");
						Toast.makeText(CabbageWebView.this, "请您安装微信后使用微信支付", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showProgressDialog("正在加载");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			removeProgressDialog();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Any load error closes the activity without calling the pay callback.
			super.onReceivedError(view, errorCode, description, failingUrl);
			removeProgressDialog();
			finish();
		}
	}

	class for443Or444Client extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("http:") || url.startsWith("https:")) {
				if (url.startsWith("https://wx.tenpay.com/")) {
					payMethod = "wx";
					if (!pendingReload) {
						// The script sets window.location to the pay URL, so that request comes
						// from a document whose base URL is realm.
						String html = "<script>\n" + "window.location.href=\"" + url + "\";\n" + "</script>";
						view.loadDataWithBaseURL(realm, html, "text/html", "utf-8", null);
						pendingReload = true;
					}

				} else {
					view.loadUrl(url);
				}
			} else {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
					if ("wx".equals(payMethod)) {
						CabbageSDK.getsInst().doCpPayCallback(1, "用户未安装微信");
						Toast.makeText(CabbageWebView.this, "请您安装微信后使用微信支付", Toast.LENGTH_SHORT).show();
						finish();
					}
					return true;
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showProgressDialog("正在加载");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			removeProgressDialog();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			removeProgressDialog();
			finish();
		}
	}

	public void showProgressDialog(String msg) {
		// Created on first use and then reused for every page load.
		if (progressDlg == null) {
			progressDlg = new CabbageProgressDialog(this, null);
		}
		progressDlg.showDialog(msg);
	}

	public void removeProgressDialog() {
		if (progressDlg != null) {
			progressDlg.removeDialog();
		}
	}

	/**
	 * Called by page script through the "Cabbage" interface on a WebView background thread.
	 */
	@JavascriptInterface
	public void onPayResult(int result, String msg) {
		// Only result 0 counts as paid; any other code is still forwarded to the SDK and shown.
		if (result == 0) {
			isPayState = true;
		}
		CabbageSDK.getsInst().doCpPayCallback(result, msg);
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void onBack(int result, String msg) {
		// After a successful payment the activity only closes; otherwise the page's own result and
		// message go to the SDK first.
		if (isPayState) {
			finish();
		} else {
			CabbageSDK.getsInst().doCpPayCallback(result, msg);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back on the pay page ends the flow, reporting -1 unless a success was seen; on any other
		// page it reloads payUrl instead of stepping back through history.
		String curUrl = webView.getUrl();
		if (curUrl.equals(payUrl)) {
			if (isPayState) {
				finish();
			} else {
				CabbageSDK.getsInst().doCpPayCallback(-1, "支付失败");
				finish();
			}
		} else {
			webView.loadUrl(payUrl);
		}
	}

	protected void onResume() {
		super.onResume();
		// Cleared so that a later failed external launch no longer counts as WeChat not being
		// installed.
		payMethod = "";
		// Returning from the external pay app reloads the original pay page, and only once.
		if (pendingReload) {
			webView.loadUrl(payUrl);
			pendingReload = false;
		}
	}
}
