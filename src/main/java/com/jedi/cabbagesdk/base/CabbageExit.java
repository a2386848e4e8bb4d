/*
 * Exit confirmation dialog: the positive button reports EXIT_SUCCESS with a null Bundle to the
 * given listener.
 */
package com.jedi.cabbagesdk.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks whether to leave the game; confirming reports "EXIT_SUCCESS" to the listener.
 */
public class CabbageExit extends AlertDialog {

    public CabbageExit(Context context, final CabbageSDKListener listener) {
        super(context);
        setMessage("确定要退出游戏吗？");
        setButton(BUTTON_POSITIVE, "退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is called without a null check, so it must not be null.
                listener.onCallBack("EXIT_SUCCESS", null);
            }
        });
        // A null click listener makes cancel only dismiss the dialog, reporting nothing.
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }
}
