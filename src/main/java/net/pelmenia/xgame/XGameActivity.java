/*
 * Starts the game's SDK in onCreate and, after each super call, forwards the lifecycle callbacks,
 * new intents and activity results to MyAndroidSdk; static helpers name the channel and send
 * messages to Unity.
 */
package net.pelmenia.xgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import jedi.cabbagesdk.module.util.CabbageUtil;

import net.pelmenia.extensions.BaseSdk;
import net.pelmenia.extensions.MyAndroidSdk;

import org.json.JSONObject;

/**
 * The game's activity: starts the SDK and hands it the lifecycle; messages go to Unity's "XGameSdk" object as JSON.
 */
public class XGameActivity extends Activity {

    public static String getSdkType() {
        // Always "xiaomi", matching the channel.xiaomi client CabbageSDK drives.
        return "xiaomi";
    }

    public static void sendU3dMessage(String method, HashMap<String, String> params) {
        // A null map sends ""; otherwise the map becomes a flat JSON object, e.g. code 1001
        // arrives as {"code":"1001"}, as the login test expects.
        UnityPlayer.UnitySendMessage("XGameSdk", method, params == null ? "" : new JSONObject(params).toString());
    }

    public String getMetaData(String key) {
        // Returns "" when the key is absent.
        return CabbageUtil.getMetaData(this, key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After super.onCreate, so the activity is created before BaseSdk.initSdk receives it.
        BaseSdk.initSdk(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyAndroidSdk.sdkOnStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MyAndroidSdk.sdkOnReStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyAndroidSdk.sdkOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyAndroidSdk.sdkOnPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyAndroidSdk.sdkOnStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyAndroidSdk.sdkOnDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the intent is forwarded, unlike the lifecycle calls, which pass this activity.
        MyAndroidSdk.sdkOnNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded after the activity's own handling.
        MyAndroidSdk.sdkOnActivityResult(requestCode, resultCode, data);
    }
}
