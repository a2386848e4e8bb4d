/*
 * End-to-end Robolectric tests that drive the game's BaseSdk and MyAndroidSdk calls through
 * CabbageSDK, the Xiaomi channel and a test server held by Game. Game.await waits for a log line
 * under a tag, and Game.logged checks one already written.
 */
package net.pelmenia.xgame;

import static net.pelmenia.xgame.Game.await;
import static net.pelmenia.xgame.Game.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.lang.reflect.Field;
import java.util.Map;

import net.pelmenia.extensions.BaseSdk;
import net.pelmenia.extensions.MyAndroidSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CabbageSdkTest {

    /**
     * Clicks a button of the newest AlertDialog, then idles the main looper so callbacks it posts
     * run before the test goes on.
     */
    private static void answerLatestDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens login, idles so the channel's dialog shows, confirms it and waits until Unity gets
     * OnLoginRet.
     */
    private static void login() {
        BaseSdk.openLoginView(1);
        shadowOf(Looper.getMainLooper()).idle();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        await("Unity", "XGameSdk.OnLoginRet");
    }

    @Test
    public void loginIsVerifiedAtTheServerAndReachesUnity() {
        Game.start();
        login();
        int userId = MyAndroidSdk.m_userid;
        assertTrue(userId >= 1024);
        assertTrue(logged("Unity", "\"userid\":\"" + userId + "\""));
        assertTrue(logged("Unity", "\"code\":\"1001\""));

        // A second login of the same channel account must get the same user id back.
        login();
        assertEquals("the server keeps one user id per channel account", userId, MyAndroidSdk.m_userid);
    }

    @Test
    public void cancelledLoginIsLoginFail() {
        Game.start();
        BaseSdk.openLoginView(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button cancels; the failure is logged under XCC and Unity gets no
        // OnLoginRet.
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        await("XCC", "LOGIN FAIL :取消登录");
        assertFalse(logged("Unity", "OnLoginRet"));
    }

    @Test
    public void logoutReachesUnity() {
        Game.start();
        MyAndroidSdk.logoutAccount();
        await("Unity", "XGameSdk.OnUserLogout");
    }

    private static void buyGems(String roleId) {
        BaseSdk.setUserInfo("u1", "Hero", "r1", "Server1", "12", "0", "0");
        BaseSdk.openPayView(3, "T100", roleId, "gem_60", "abc", "60 Gems", 6.99f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void orderGoesToMiBillingWhichAnswersUnpaid() {
        Game.start();
        login();
        buyGems("r1");
        // The stock MiCommplatform answers unpaid, so the order ends as PAY_FAIL with "购买失败".
        await("CabbageSDK", "onResult PAY_FAIL");
        assertTrue(logged("CabbageSDK", "购买失败"));
        // The billing log shows an order id starting with JH and the 6.99 price as amount=6.
        assertTrue(logged("MiCommplatform", "cpOrderId=JH"));
        assertTrue(logged("MiCommplatform", "amount=6,"));
        assertTrue(logged("MI_SDK", "\"role_level\":12"));
        assertTrue(logged("xcc_tw", "payRoleName=Hero;payServerId=3;payServerName=Server1"));
    }

    @Test
    public void refusedOrderIsPayFailWithoutBilling() {
        Game.start();
        login();
        // An empty role id makes the server refuse the order with "missing role_id", so billing is
        // never reached.
        buyGems("");
        await("CabbageSDK", "onResult PAY_FAIL");
        assertTrue(logged("CabbageSDK", "missing role_id"));
        assertFalse(logged("MiCommplatform", "miUniPay"));
    }

    @Test
    public void paidOrderIsPaySuccess() throws Exception {
        // Swaps MiCommplatform's static sInst by reflection for one whose miUniPay reports 0 at
        // once.
        Field instance = MiCommplatform.class.getDeclaredField("sInst");
        instance.setAccessible(true);
        Object unpaid = instance.get(null);
        instance.set(null, new MiCommplatform() {
            @Override
            public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
                listener.finishPayProcess(0);
            }
        });
        try {
            Game.start();
            login();
            buyGems("r1");
            await("CabbageSDK", "onResult PAY_SUCCESS");
        } finally {
            // The stock instance is put back even when the test fails, so later tests see unpaid
            // billing.
            instance.set(null, unpaid);
        }
    }

    @Test
    public void roleReportsReachChannelServerAndTalkingData() throws InterruptedException {
        Game.start();
        login();
        int reports = Game.server.roleReports.size();
        // Type "2" with pipe-separated fields; the asserts read r7 as role id, Hero as name, 5 as
        // level, s1 as server id and t1 as login time.
        MyAndroidSdk.setExtraInfo("userinfo", "2", "r7|Hero|5|s1|Server1|1|100|t0|t1");
        assertTrue(logged("MiCommplatform", "submitRoleData RoleData{level=5, roleId=r7, roleName=Hero, serverId=s1"));
        assertTrue(logged("TalkingData", "setAccount r7"));
        // Type "4" adds yuanbao fields after the login ones; the 20 comes back as yuanbao_change.
        MyAndroidSdk.setExtraInfo("userinfo", "4", "r7|Hero|5|s1|Server1|1|100|t0|t2|100|20|1");
        // Still one submitRoleData: the yuanbao report is not sent to MiCommplatform as role data.
        assertEquals(1, ShadowLog.getLogsForTag("MiCommplatform").stream().filter(l -> l.msg.startsWith("submitRoleData")).count());

        // Server reports arrive from the network thread, so this polls every 10 ms for up to 500
        // rounds, about 5 s, until both are in.
        for (int i = 0; i < 500 && Game.server.roleReports.size() < reports + 2; i++) {
            Thread.sleep(10);
        }
        // Reports are in the order sent, since CabbageSDK's single network thread keeps that
        // order.
        Map<String, String> login = Game.server.roleReports.get(reports);
        assertEquals("2", login.get("event_type"));
        assertEquals("t1", login.get("login_time"));
        assertEquals(String.valueOf(MyAndroidSdk.m_userid), login.get("user_id"));
        Map<String, String> yuanbao = Game.server.roleReports.get(reports + 1);
        assertEquals("4", yuanbao.get("event_type"));
        assertEquals("20", yuanbao.get("yuanbao_change"));
    }

    @Test
    public void analyticsEventsReachTalkingData() {
        Game.start();
        // Values are split on "|", e.g. "2|6.5" is 2 items at 6.5.
        MyAndroidSdk.setExtraInfo("purchaseitem", "gem", "2|6.5");
        MyAndroidSdk.setExtraInfo("useitem", "gem", "1");
        MyAndroidSdk.setExtraInfo("fintask", "7", "");
        MyAndroidSdk.setExtraInfo("fingate", "3", "1");
        MyAndroidSdk.setExtraInfo("fingate", "4", "0");
        // Pairs are read from "a|1|b|2|c"; the unpaired c is dropped, giving {a=1, b=2}.
        MyAndroidSdk.setExtraInfo("advanevent", "boss", "a|1|b|2|c");
        assertTrue(logged("TalkingData", "onPurchase gem x2 at 6.5"));
        assertTrue(logged("TalkingData", "onUse gem x1"));
        assertTrue(logged("TalkingData", "onBegin task_7"));
        assertTrue(logged("TalkingData", "onCompleted task_7"));
        assertTrue(logged("TalkingData", "onCompleted gate_3"));
        assertTrue(logged("TalkingData", "onFailed gate_4"));
        assertTrue(logged("TalkingData", "onEvent boss {a=1, b=2}"));
    }

    @Test
    public void exitClosesTheGameAndCancelKeepsIt() {
        XGameActivity game = Game.start();
        BaseSdk.openExitView();
        shadowOf(Looper.getMainLooper()).idle();
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        await("CabbageSDK", "onResult EXIT_FAIL");
        assertFalse(game.isFinishing());

        BaseSdk.openExitView();
        shadowOf(Looper.getMainLooper()).idle();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirm reports EXIT_SUCCESS with exit_existed "0" and finishes the activity.
        await("CabbageSDK", "onResult EXIT_SUCCESS {\"exit_existed\":\"0\"}");
        assertTrue(game.isFinishing());
    }
}
