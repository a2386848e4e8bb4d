/*
 * Static bridge between the game activity and a channel SDK. The game calls the open and set
 * methods, which post work to the UI thread of the activity stored by initSdk and call
 * MyAndroidSdk there. The on... methods send results back to the game as a message name plus a
 * string map through XGameActivity.sendU3dMessage. initSdk must run first, because those UI-thread
 * calls dereference mInstance.
 */
package net.pelmenia.extensions;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.UUID;

import net.pelmenia.xgame.XGameActivity;

public class BaseSdk {
    /**
     * Null until initSdk stores the game activity.
     */
    public static XGameActivity mInstance = null;
    /**
     * The type passed to the latest openLoginView call.
     */
    public static int loginType;
    public static String m_serverid;

    public static void initSdk(XGameActivity activity) {
        mInstance = activity;
        MyAndroidSdk.sdkInit(mInstance);
    }

    public static String makeSerial() {
        // Gives 32 lowercase hex characters: a random UUID's 36-character form with its four
        // hyphens removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static void openLoginView(int type) {
        loginType = type;
        // The Runnable captures type, which compiles because the parameter is never reassigned.
        mInstance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                MyAndroidSdk.sdkLoginView(type);
            }
        });
    }

    public static void openPayView(final int areaId, final String account, final String roleId, final String productId, final String exInfo, final String itemName, final float money) {
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyAndroidSdk.sdkPayView(areaId, account, roleId, productId, exInfo, itemName, money);
            }
        });
    }

    public static void openUserCenter() {
        mInstance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                MyAndroidSdk.sdkUserCenter();
            }
        });
    }

    public static void openExitView() {
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyAndroidSdk.sdkExitView();
            }
        });
    }

    public static void setUserInfo(String roleId, String roleName, String areaId, String areaName, String lv, String coin, String currency) {
        // Holds the role data until it is handed to the SDK on the UI thread
        class UserRunnable implements Runnable {
            protected String roleId;
            protected String roleName;
            protected String areaId;
            protected String areaName;
            protected String lv;
            protected String coin;
            protected String currency;

            public UserRunnable(String roleId, String roleName, String areaId, String areaName, String lv, String coin, String currency) {
                this.roleId = roleId;
                this.roleName = roleName;
                this.areaId = areaId;
                this.areaName = areaName;
                this.lv = lv;
                this.coin = coin;
                this.currency = currency;
            }

            @Override
            public void run() {
                MyAndroidSdk.sdkUserInfo(roleId, roleName, areaId, areaName, lv, coin, currency);
            }
        }
        // Posted, not run inline, so the SDK gets the role data only when the UI thread handles
        // it.
        mInstance.runOnUiThread(new UserRunnable(roleId, roleName, areaId, areaName, lv, coin, currency));
    }

    public static void setServerID(int serverID) {
        // Stored as a decimal string, e.g. 12 becomes "12"; the Runnable reads the static field
        // when it runs, so a second call made before that run decides the value sent.
        m_serverid = serverID + "";
        mInstance.runOnUiThread(new Runnable() {
            public void run() {
                MyAndroidSdk.sdkSetServerID(m_serverid);
            }
        });
    }

    public static void switchAccount() {
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyAndroidSdk.sdkSwitchAccount();
            }
        });
    }

    /**
     * These sdk... methods are empty and are not called from this class; the posted calls above go
     * to MyAndroidSdk's methods of the same names.
     */
    public static void sdkLoginView(int type) {

    }


    public static void sdkUserCenter() {

    }

    public static void sdkExitView() {

    }

    public static void logoutAccount() {

    }

    public static void sdkPayView(int areaId, String account, String roleId, String productId, String exInfo, String itemName, float money) {
        // Joins the area id, exInfo and SDK type with "|", e.g. area 3 and exInfo "abc" give
        // "3|abc|" followed by the SDK type.
        String json = areaId + "|" + exInfo +"|" + XGameActivity.getSdkType();
    }


    public static void sdkSetServerID(String serverID) {

    }


    public static void sdkUserInfo(String roleId, String roleName, String areaId, String areaName, String lv, String coin, String currency) {

    }


    public static void sdkInit(Activity activity) {

    }


    public static void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {


    }


    public static void sdkOnBackPress(Activity activity) {


    }

    public static void sdkOnConfigurationChanged(Configuration configuration) {


    }

    public static void sdkOnDestroy(Activity activity) {


    }

    public static void sdkOnNewIntent(Intent intent) {


    }

    public static void sdkOnPause(Activity activity) {


    }

    /**
     * Passes the intent to MyAndroidSdk straight away on the calling thread, unlike the posted
     * calls above.
     */
    static public void OnNewIntent(Intent i) {
        MyAndroidSdk.sdkOnNewIntent(i);
    }

    public static void sdkOnReStart(Activity activity) {


    }

    public static void sdkOnRestoreInstanceState(Bundle savedInstanceState) {


    }

    public static void sdkOnResume(Activity activity) {


    }

    public static void sdkOnSaveInstanceState(Bundle outState) {


    }

    public static void sdkOnStart(Activity activity) {


    }

    public static void sdkOnStop(Activity activity) {


    }

    public static void serverDelivery(final String cp_order_id, final String order_id) {
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void setGameEvent(final String event, final String data) {

    }

    /**
     * Message keys are fixed upper-case names; null arguments are stored as null values in the
     * map.
     */
    public static void onSdkExtraEvent(final String event_name, final String arg1, final String arg2) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("EVENT_NAME", event_name);
        map.put("ARG1", arg1);
        map.put("ARG2", arg2);
        XGameActivity.sendU3dMessage("OnSdkExtraEvent", map);
    }

    public static void setExtraInfo(final String isFirst, final String isDeleteRole, final String roleID) {

    }

    /**
     * Keys differ from the parameter names: token is sent as "code" and state as "sign".
     */
    public static void onLoginRet(final String uid, final String token, String state, String time) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userid", uid);
        map.put("code", token);
        map.put("sign", state);
        map.put("time", time);
        XGameActivity.sendU3dMessage("OnLoginRet", map);
    }

    public static void onSdkLogout() {
        // Only the message name is sent, with a null map.
        XGameActivity.sendU3dMessage("OnUserLogout", null);
    }

    public static void onSdkSwitch() {
        XGameActivity.sendU3dMessage("OnAccountSwitch", null);
    }

    public static void onPayRet(String orderid, String sign) {
        // The two-argument form sends an empty "extra".
        onPayRet(orderid, sign, "");
    }

    public static void onPayRet(String orderid, String sign, String msg) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The order id is sent under "key".
        map.put("key", orderid);
        map.put("sign", sign);
        map.put("extra", msg);
        XGameActivity.sendU3dMessage("OnPayRet", map);
    }

    public static void onLuaInit() {

    }

    /**
     * arg0 must not be null. GET_BRIGHTNESS and ACCOUNT_PREFIX return from here; SET_BRIGHTNESS
     * posts its work and then, like any other command, falls through to onCallSdkFunc, whose
     * result is returned.
     */
    public static String callSdkFunc(final String arg0, final String arg1, final String arg2) {
        if (arg0.equals("SET_BRIGHTNESS")) {
            // Parsed on the calling thread, so a non-numeric arg1 throws NumberFormatException to
            // the caller before anything is posted.
            final float brightness = Float.parseFloat(arg1);
            mInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Window window = mInstance.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    // A negative value falls back to the system brightness
                    if (brightness < 0) {
                        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                    } else {
                        // Values from 0 to 1 set this window's brightness, e.g. 0.5 for half.
                        params.screenBrightness = brightness;
                    }
                    window.setAttributes(params);
                }
            });
        } else {
            if (arg0.equals("GET_BRIGHTNESS")) {
                // Read on the calling thread rather than posted to the UI thread.
                Window window = mInstance.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                float brightness = params.screenBrightness;
                // With no window override, the system setting (0 to 255) is scaled to 0 to 1, e.g.
                // 128 gives about 0.502; if the setting is missing, current stays -1 and the
                // result is about -0.0039.
                if (brightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                    int current = -1;
                    try {
                        current = Settings.System.getInt(mInstance.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                    brightness = (float) current / 255;
                }
                // Returned in Float's string form, e.g. "0.5".
                return brightness + "";
            }
            if (arg0.equals("ACCOUNT_PREFIX")) {
                return mInstance.getMetaData("ACCOUNT_PREFIX");
            }
        }
        return onCallSdkFunc(arg0, arg1, arg2);
    }

    public static String onCallSdkFunc(final String arg0, final String arg1, final String arg2) {
        // Any command not handled above gets an empty string.
        return "";
    }

    public static void exitGame() {
        mInstance.finish();
    }

    public static void sdkSwitchAccount() {

    }

}
