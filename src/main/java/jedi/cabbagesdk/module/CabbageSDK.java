/*
 * Singleton between the game and the channel, and onCreate must run first: it keeps the activity,
 * permission list and server address, then starts the channel or shows the privacy dialog until
 * agreementPrivacy stores consent and starts it. A channel LOGIN_SUCCESS is re-checked at
 * /login/verify before the game hears of it, and pay creates an order at /order/create before
 * calling the channel's doPay. Server calls run one at a time on a background thread, and every
 * answer and result is posted back to the main thread.
 */
package jedi.cabbagesdk.module;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jedi.cabbagesdk.base.CabbageBaseSDK;
import com.jedi.cabbagesdk.base.CabbageSDKAPP;
import com.jedi.cabbagesdk.base.CabbageSDKListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import channel.xiaomi.sdk.CabbageClientSDK;
import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.model.CabbageSDKACHV;
import jedi.cabbagesdk.module.util.CabbageLog;
import jedi.cabbagesdk.module.util.CabbageUtil;
import jedi.cabbagesdk.module.view.CabbagePrivacyDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's entry to the Cabbage SDK. It drives the channel, checks logins and places orders at
 * the Cabbage server (whose address is the CABBAGE_SERVER meta-data), and hands every result to
 * the game's CabbageSDKCallback as a JSONObject, on the main thread.
 */
public class CabbageSDK {

    /**
     * Consent lives in this preferences file, so it survives restarts and the dialog shows only
     * until the player agrees once.
     */
    private static final String PREFS = "cabbage_sdk";
    private static final String PRIVACY_AGREED = "privacy_agreed";
    private static final int PERMISSION_REQUEST = 1001;
    /** The order values that go to the channel's doPay as "pay_params". */
    private static final String[] PAY_PARAMS = {"amount", "goods_id", "goods_name", "role_id", "role_level",
            "role_name", "server_id", "server_name"};

    private static CabbageSDK sInst;

    private final CabbageBaseSDK channel = CabbageClientSDK.getInstance();
    /**
     * One worker thread, so requests go out and are answered in the order they were made.
     */
    private final ExecutorService network = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by onCreate; prefs, startChannel and disAgreePrivacy dereference it, so they need
     * onCreate first.
     */
    private Activity mActivity;
    private List<String> permissions;
    /**
     * An absent CABBAGE_SERVER meta-data gives "", so each URL is just the path, new URL fails
     * with an IOException and every request answers with the network error text.
     */
    private String serverUrl;
    /**
     * While null, results are still logged but reach no one.
     */
    private CabbageSDKCallback callback;

    /** What the Cabbage server answered: its "data" on code 0, else its "msg" or the network error. */
    private interface ServerAnswer {
        void onSuccess(JSONObject data);

        void onFailure(String msg);
    }

    public static synchronized CabbageSDK getsInst() {
        if (sInst == null) {
            sInst = new CabbageSDK();
        }
        return sInst;
    }

    private CabbageSDK() {
        channel.setCabbageSDKListener(new CabbageSDKListener() {
            @Override
            public void onCallBack(String state, Bundle extension) {
                // A channel login is not passed on yet: verifyLogin asks the server, and the game
                // gets LOGIN_SUCCESS or LOGIN_FAIL from that answer.
                if ("LOGIN_SUCCESS".equals(state)) {
                    verifyLogin(extension);
                } else if ("LOGIN_FAIL".equals(state)) {
                    // A LOGIN_FAIL must carry a non-null Bundle; its "error_tips" becomes the
                    // "msg" value.
                    result(state, message(extension.getString("error_tips")));
                } else {
                    // Other states go through with the Bundle as JSON; a null Bundle, as from
                    // CabbageExit, gives {}.
                    result(state, toJson(extension));
                }
            }
        });
    }

    /**
     * Shows the privacy dialog on first run; once consent is kept, starts the channel.
     */
    public void onCreate(Activity activity, List<String> permissions) {
        mActivity = activity;
        this.permissions = permissions;
        serverUrl = CabbageUtil.getMetaData(activity, "CABBAGE_SERVER");
        if (prefs().getBoolean(PRIVACY_AGREED, false)) {
            startChannel();
        } else {
            new CabbagePrivacyDialog(activity).show();
        }
    }

    public void setCabbageSDKCallback(CabbageSDKCallback callback) {
        this.callback = callback;
    }

    public void agreementPrivacy() {
        prefs().edit().putBoolean(PRIVACY_AGREED, true).apply();
        startChannel();
    }

    /** Without consent the game closes, and the channel is never started. */
    public void disAgreePrivacy() {
        mActivity.finish();
    }

    private SharedPreferences prefs() {
        return mActivity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    private void startChannel() {
        List<String> missing = new ArrayList<>();
        // Runtime permission checks exist from API 23; below that nothing is requested. The list
        // must be non-null here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (!missing.isEmpty()) {
            // Only the permissions not yet granted are requested, e.g. two listed and one granted
            // asks for one.
            mActivity.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST);
        }
        // init follows the request at once, without waiting for the player's answer.
        channel.init(mActivity);
    }

    public void login() {
        channel.doLogin();
    }

    /** The channel's login is checked at the Cabbage server, which gives the game its user id and token. */
    private void verifyLogin(Bundle extension) {
        // Any null value here, such as an unset oaid, is left out of the form by request.
        Bundle params = new Bundle();
        params.putString("game_id", CabbageSDKAPP.gameID);
        params.putString("channel_id", CabbageSDKAPP.thirdChannelID);
        params.putString("openid", extension.getString("openid"));
        params.putString("access_token", extension.getString("access_token"));
        params.putString("oaid", CabbageSDKAPP.oaid);
        request("/login/verify", params, new ServerAnswer() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject json = new JSONObject();
                try {
                    // The server's data object goes to the game as JSON text under "data", not as
                    // a nested object; data.toString() needs the code-0 answer to carry a "data"
                    // object.
                    json.put("data", data.toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                result("LOGIN_SUCCESS", json);
            }

            @Override
            public void onFailure(String msg) {
                result("LOGIN_FAIL", message(msg));
            }
        });
    }

    public void logout() {
        channel.doLogout();
    }

    /**
     * Places the order at the Cabbage server, then pays it through the channel.
     */
    public void pay(final Bundle bundle) {
        // Every value in the game's Bundle goes to the server form, not only the ones listed in
        // PAY_PARAMS.
        request("/order/create", bundle, new ServerAnswer() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject payParams = new JSONObject();
                try {
                    for (String key : PAY_PARAMS) {
                        // A key missing from the Bundle gives null, which JSONObject.put leaves
                        // out, so the channel sees fewer keys.
                        payParams.put(key, bundle.get(key));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                Bundle extension = new Bundle();
                extension.putString("pay_params", payParams.toString());
                extension.putString("jh_trade_no", data.optString("jh_trade_no"));
                // The channel reports the pay outcome itself; it arrives in the constructor's
                // listener and goes to the game as a JSON copy of its Bundle.
                channel.doPay(extension);
            }

            @Override
            public void onFailure(String msg) {
                result("PAY_FAIL", message(msg));
            }
        });
    }

    /** A pay result from the web pay page: 0 is paid. */
    public void doCpPayCallback(int result, String msg) {
        result(result == 0 ? "PAY_SUCCESS" : "PAY_FAIL", message(msg));
    }

    /** The channel gets the role report, and the Cabbage server the whole record. */
    public void submitACHV(CabbageSDKACHV achv) {
        // The same Bundle goes to the channel here and is read later by the network thread, so
        // changing achv after this call can change what the server receives.
        channel.doSubmitACHV(achv.getData());
        request("/role/report", achv.getData(), new ServerAnswer() {
            @Override
            public void onSuccess(JSONObject data) {
                // The report outcome is only logged; the game is not told.
                CabbageLog.debug("role report kept");
            }

            @Override
            public void onFailure(String msg) {
                CabbageLog.debug("role report refused: " + msg);
            }
        });
    }

    public void exitApp() {
        channel.doExitApp();
    }

    /**
     * This and the lifecycle methods below only forward to the channel's method of the same name.
     */
    public void onStart(Activity activity) {
        channel.onStart();
    }

    public void onRestart(Activity activity) {
        channel.onRestart();
    }

    public void onResume(Activity activity) {
        channel.onResume();
    }

    public void onPause(Activity activity) {
        channel.onPause();
    }

    public void onStop(Activity activity) {
        channel.onStop();
    }

    public void onDestroy(Activity activity) {
        channel.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        channel.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        channel.onActivityResult(requestCode, resultCode, data);
    }

    private void result(final String state, final JSONObject json) {
        // Posting even from the main thread delays the callback to a later loop turn, so it never
        // runs inside the caller.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CabbageLog.debug("onResult " + state + " " + json);
                if (callback != null) {
                    callback.onResult(state, json);
                }
            }
        });
    }

    private static JSONObject message(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static JSONObject toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            try {
                for (String key : bundle.keySet()) {
                    // wrap turns nested values into JSON forms and a null value into
                    // JSONObject.NULL, so the key is kept.
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return json;
    }

    /** Posts the Bundle's values as a form to the Cabbage server, off the main thread; the answer comes back on it. */
    private void request(final String path, final Bundle params, final ServerAnswer answer) {
        // Runs on the single network thread; the answer is posted to the main thread, success
        // after a code-0 reply and failure otherwise.
        network.execute(new Runnable() {
            @Override
            public void run() {
                String failure;
                try {
                    StringBuilder form = new StringBuilder();
                    for (String key : params.keySet()) {
                        Object value = params.get(key);
                        if (value != null) {
                            // Pairs are joined with & after the first, URL-encoded as UTF-8; e.g.
                            // role_id "r1" and role_level 12 give "role_id=r1&role_level=12", in
                            // keySet order.
                            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                                    .append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                        }
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
                    // A connect or read past 10 s throws an IOException and becomes the network
                    // error.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.toString().getBytes("UTF-8"));
                    }
                    // Status 400 and above is read from the error stream, so the server's JSON msg
                    // still reaches onFailure.
                    InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                    final JSONObject json;
                    try (Scanner scanner = new Scanner(in, "UTF-8")) {
                        json = new JSONObject(scanner.useDelimiter("\\A").next());
                    }
                    connection.disconnect();
                    // A missing code counts as -1, so only an explicit 0 is success.
                    if (json.optInt("code", -1) == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                answer.onSuccess(json.optJSONObject("data"));
                            }
                        });
                        return;
                    }
                    failure = json.optString("msg", "服务器拒绝");
                } catch (IOException | JSONException e) {
                    failure = "网络错误: " + e;
                }
                final String msg = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onFailure(msg);
                    }
                });
            }
        });
    }
}
