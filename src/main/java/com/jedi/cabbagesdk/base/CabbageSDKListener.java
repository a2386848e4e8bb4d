package com.jedi.cabbagesdk.base;

import android.os.Bundle;

/**
 * Receives the channel's results: a state such as "LOGIN_SUCCESS" and its extra values.
 */
public interface CabbageSDKListener {
    void onCallBack(String state, Bundle extension);
}
