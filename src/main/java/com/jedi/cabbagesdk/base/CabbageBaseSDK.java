/*
 * Abstract contract each channel extends: the module calls init, login, logout, pay, role report,
 * exit and the lifecycle methods, and the channel answers asynchronously through
 * onCabbageCallBack, which forwards the state and Bundle to the one listener set with
 * setCabbageSDKListener.
 */
package com.jedi.cabbagesdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * What every channel implements. A channel reports each result through onCabbageCallBack, which
 * hands it to the listener the module sets.
 */
public abstract class CabbageBaseSDK {

    /**
     * Only one listener is held; a second set replaces the first.
     */
    private CabbageSDKListener listener;

    public void setCabbageSDKListener(CabbageSDKListener listener) {
        this.listener = listener;
    }

    protected void onCabbageCallBack(String state, Bundle extension) {
        // A result reported before any listener is set is dropped.
        if (listener != null) {
            listener.onCallBack(state, extension);
        }
    }

    public abstract void init(Context context);

    public abstract void doLogin();

    public abstract void doLogout();

    /**
     * CabbageSDK passes "pay_params" as JSON text and "jh_trade_no" here.
     */
    public abstract void doPay(Bundle extension);

    public abstract void doSubmitACHV(Bundle extension);

    public abstract Bundle serverPayResult();

    public abstract String getChannelOrderData();

    public abstract void doExitApp();

    public abstract void doVerify(Activity activity);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onStop();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void onRestart();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onNewIntent(Intent intent);

    public abstract void startCapturer(Bitmap bitmap);
}
