package net.pelmenia.xgame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import cabbage.server.CabbageServer;

import java.io.IOException;

import jedi.cabbagesdk.module.view.CabbagePrivacyDialog;

import net.pelmenia.space.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Test helper: the game as its launcher starts it, with the Cabbage server stand-in up. */
final class Game {
    static CabbageServer server;

    static ActivityController<XGameActivity> launch() {
        try {
            if (server == null) {
                server = CabbageServer.start(CabbageServer.DEFAULT_PORT);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Robolectric.buildActivity(XGameActivity.class).setup();
    }

    /** Launches the game and agrees to the privacy dialog, so the channel is started. */
    static XGameActivity start() {
        XGameActivity game = launch().get();
        click(ShadowDialog.getLatestDialog(), R.id.cbg_btn_agree);
        await("CabbageSDK", "onResult INIT_SUCCESS");
        return game;
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the tag logs the text: server answers come back on it. */
    static void await(String tag, String text) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (logged(tag, text)) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail(tag + " never logged " + text + ": " + ShadowLog.getLogsForTag(tag));
    }
}
