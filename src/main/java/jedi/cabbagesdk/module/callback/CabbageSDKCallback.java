package jedi.cabbagesdk.module.callback;

import org.json.JSONObject;

/**
 * The game's callback: a status code such as "LOGIN_SUCCESS" and its values.
 */
public interface CabbageSDKCallback {
    void onResult(String statusCode, JSONObject otherDatas);
}
