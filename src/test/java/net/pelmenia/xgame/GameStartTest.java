/*
 * Robolectric tests of how the game starts through the Cabbage channel SDK. Each test launches
 * XGameActivity with Game.launch or Game.start, acts on the privacy, confirm and web dialogs it
 * finds through ShadowDialog, and checks what follows. Most checks read ShadowLog, because the
 * Xiaomi and TalkingData stubs report their calls as log lines, and Game.await idles the main
 * looper until a line such as onResult INIT_SUCCESS appears. Within one test, later launches see
 * state left by earlier ones.
 */
package net.pelmenia.xgame;

import static net.pelmenia.xgame.Game.await;
import static net.pelmenia.xgame.Game.click;
import static net.pelmenia.xgame.Game.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import jedi.cabbagesdk.module.view.CabbagePrivacyConfirm;
import jedi.cabbagesdk.module.view.CabbagePrivacyDialog;
import jedi.cabbagesdk.module.view.CabbagePrivacyWebDialog;

import net.pelmenia.extensions.BaseSdk;
import net.pelmenia.extensions.NotifyAlarm;
import net.pelmenia.space.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void processStartInitsChannelIdsAndTalkingData() {
        // No launch is needed here: Robolectric creates the application before the test, and that
        // start-up alone must init the Xiaomi stub, fill CabbageSDKAPP's ids and init TalkingData,
        // all of which the stubs log.
        assertTrue(logged("MiCommplatform", "Init appId=2882303761520000001"));
        assertEquals("1001", CabbageSDKAPP.gameID);
        assertEquals("xiaomi", CabbageSDKAPP.thirdChannelID);
        assertNotNull(CabbageSDKAPP.oaid);
        assertTrue(logged("TalkingData", "init appId=TD0000000000000000000000000001 channel=xiaomi"));
    }

    @Test
    public void firstRunAsksConsentThenInitsAndLaterRunsInitAtOnce() {
        XGameActivity game = Game.launch().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof CabbagePrivacyDialog && privacy.isShowing());
        // The channel must not hear of consent until the user agrees; the stub's onUserAgreed
        // would log it.
        assertFalse(logged("MiCommplatform", "onUserAgreed"));

        click(privacy, R.id.cbg_btn_agree);
        await("CabbageSDK", "onResult INIT_SUCCESS");
        assertFalse(privacy.isShowing());
        // Agreeing also triggers a runtime permission request, with READ_PHONE_STATE first in it.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);

        // Clearing the latest dialog lets the null check below prove that the second launch showed
        // none, because the consent from the first launch carries over.
        ShadowDialog.reset();
        Game.launch();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(logged("MiCommplatform", "onUserAgreed"));
    }

    @Test
    public void disagreeTwiceClosesTheGameWithoutInit() {
        XGameActivity game = Game.launch().get();
        // One disagree only opens the confirm dialog; the game closes only after a second disagree
        // there, and INIT_SUCCESS must never be logged.
        click(ShadowDialog.getLatestDialog(), R.id.cbg_btn_disagree);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof CabbagePrivacyConfirm && confirm.isShowing());

        click(confirm, R.id.cbg_btn_disagree);
        assertTrue(game.isFinishing());
        assertFalse(logged("CabbageSDK", "INIT_SUCCESS"));
    }

    @Test
    public void agreeOnConfirmStartsTheChannel() {
        XGameActivity game = Game.launch().get();
        click(ShadowDialog.getLatestDialog(), R.id.cbg_btn_disagree);
        click(ShadowDialog.getLatestDialog(), R.id.cbg_btn_agree);
        await("CabbageSDK", "onResult INIT_SUCCESS");
        assertFalse(game.isFinishing());
    }

    @Test
    public void privacyLinksOpenTheirPages() {
        Game.launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        TextView content = privacy.findViewById(R.id.cbg_content);
        // The links are read as ClickableSpans of the privacy text in text order, so pages[i] must
        // match the i-th span: agreement, policy, then the Xiaomi page.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(3, links.length);
        String[] pages = {"http://www.privacy-host.example/1001xiaomi/agreement.html",
                "http://www.privacy-host.example/1001xiaomi/policy.html", "https://privacy.mi.com/xiaomigame-sdk/zh_CN/"};
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(content);
            // Idling runs the work posted by the click, so the web dialog is showing before
            // getLatestDialog reads it; its WebView is the first child of the content view.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Dialog web = ShadowDialog.getLatestDialog();
            assertTrue(web instanceof CabbagePrivacyWebDialog && web.isShowing());
            WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(pages[i], shadowOf(view).getLastLoadedUrl());
        }

        click(privacy, R.id.cbg_btn_disagree);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog's policy button opens the same page as the second link.
        confirm.findViewById(R.id.cbg_policy).performClick();
        Dialog web = ShadowDialog.getLatestDialog();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(pages[1], shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void brightnessAndAccountPrefix() {
        Game.start();
        BaseSdk.callSdkFunc("SET_BRIGHTNESS", "0.5", "");
        // SET_BRIGHTNESS takes effect through the main looper, so the looper is idled before
        // GET_BRIGHTNESS reads the value back.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("0.5", BaseSdk.callSdkFunc("GET_BRIGHTNESS", "", ""));

        // After -1, the reported brightness follows the system setting on its 0–255 scale: 51 /
        // 255 = 0.2.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        BaseSdk.callSdkFunc("SET_BRIGHTNESS", "-1", "");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("0.2", BaseSdk.callSdkFunc("GET_BRIGHTNESS", "", ""));

        assertEquals("xm_", BaseSdk.callSdkFunc("ACCOUNT_PREFIX", "", ""));
        // An unknown function name gives an empty string, not null or an exception.
        assertEquals("", BaseSdk.callSdkFunc("UNKNOWN", "", ""));
    }

    @Test
    public void alarmPostsNotificationThatOpensTheGameAndClearAllRemovesIt() {
        XGameActivity game = Game.start();
        NotifyAlarm.setNotifyAlarm(game, 60000, "体力已满", true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        // Instead of waiting the 60000 ms, the test fires the next scheduled alarm directly, and
        // idling lets the notification be posted.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ShadowNotificationManager notifications = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("体力已满", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.getSmallIcon().loadDrawable(game));
        assertEquals(XGameActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // clearAll must cancel both the posted notification and the alarm scheduled just before
        // it, leaving none of either.
        NotifyAlarm.setNotifyAlarm(game, 60000, "second", false);
        NotifyAlarm.clearAll(game);
        assertEquals(0, notifications.size());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void lifecycleReachesTheChannel() throws Exception {
        ActivityController<XGameActivity> controller = Game.launch();
        click(ShadowDialog.getLatestDialog(), R.id.cbg_btn_agree);
        // exitDialog is private in the CabbageClientSDK singleton, so it is read by reflection
        // right after the agree click.
        Field exitDialog = channel.xiaomi.sdk.CabbageClientSDK.class.getDeclaredField("exitDialog");
        exitDialog.setAccessible(true);
        Dialog dialog = (Dialog) exitDialog.get(channel.xiaomi.sdk.CabbageClientSDK.getInstance());
        // The dialog must outlast every lifecycle step up to destroy, including a restart and a
        // new intent, and be dismissed only when the activity is destroyed.
        controller.pause().stop().restart().start().resume().newIntent(new android.content.Intent())
                .pause().stop();
        assertFalse(shadowOf(dialog).hasBeenDismissed());
        controller.destroy();
        assertTrue(shadowOf(dialog).hasBeenDismissed());
    }
}
