/*
 * Adapts the CabbageBaseSDK channel interface to the MiCommplatform game SDK. Each request (login,
 * pay, role-data submit, exit) is forwarded to MiCommplatform with the stored context cast to
 * Activity. Each result code the SDK returns is turned into a string state and an optional Bundle,
 * which are passed to onCabbageCallBack. init must run first because every later call uses the
 * context it stores, and doLogin fills the uid that doPay sends as the role id. One shared
 * instance is reached through getInstance.
 */
package channel.xiaomi.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.jedi.cabbagesdk.base.CabbageBaseSDK;
import com.jedi.cabbagesdk.base.CabbageExit;
import com.jedi.cabbagesdk.base.CabbageSDKListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;

public class CabbageClientSDK extends CabbageBaseSDK {

    /**
     * Volatile so that the double-checked locking in getInstance cannot hand another thread a
     * reference whose construction is not yet visible.
     */
    private static volatile CabbageClientSDK sInst;

    public static CabbageClientSDK getInstance() {
        // The outer check skips the lock once the instance exists; the inner check inside the lock
        // stops two threads that both saw null from each creating an instance.
        if (sInst == null) {
            synchronized (CabbageClientSDK.class) {
                if (sInst == null) {
                    sInst = new CabbageClientSDK();
                }
            }
        }
        return sInst;
    }

    /**
     * Set by init and must be an Activity, since every SDK call below casts it.
     */
    private Context mContext;
    /**
     * Account uid from the last successful login, kept as a string; it is null until a login
     * succeeds and stays set after doLogout.
     */
    private String uid;
    /**
     * Built in init and cancelled in onDestroy; its listener forwards only the EXIT_SUCCESS state
     * and drops any other state.
     */
    private CabbageExit exitDialog;

    @Override
    public void init(Context context) {
        this.mContext = context;
        MiCommplatform.getInstance().onUserAgreed((Activity) mContext);
        // INIT_SUCCESS is reported straight after onUserAgreed without waiting for any SDK result;
        // MiCommplatform.Init itself runs earlier, in XMApplication.onCreate.
        onCabbageCallBack("INIT_SUCCESS", null);

        exitDialog = new CabbageExit(mContext, new CabbageSDKListener() {
            @Override
            public void onCallBack(String state, Bundle extension) {
                if ("EXIT_SUCCESS".equals(state)) {
                    onCabbageCallBack("EXIT_SUCCESS", null);
                }
            }
        });
    }

    @Override
    public void doLogin() {
        MiCommplatform.getInstance().miLogin((Activity) mContext, new OnLoginProcessListener() {

            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                Bundle loginMap = new Bundle();
                Log.d("XCC", "LOGIN_CODE = " + code);

                // Code 0 reports LOGIN_SUCCESS with openid and access_token; -102, -12 and any
                // other code except -18006 report LOGIN_FAIL with the number in result; -18006
                // sends no callback, so the caller hears nothing for it.
                switch (code) {
                    case 0:
                        // Stored in the field so that doPay can send it later as roleId.
                        uid = String.valueOf(accountInfo.getUid());
                        Log.d("XCC", "uid =" + uid);
                        String session = accountInfo.getSessionId();

                        // 登录成功
                        loginMap.putString("openid", uid);
                        loginMap.putString("access_token", session);
                        onCabbageCallBack("LOGIN_SUCCESS", loginMap);
                        break;
                    case -102:
                        // 登录失败
                        loginMap.putString("result", code + "");
                        loginMap.putString("error_tips", "登录失败");
                        onCabbageCallBack("LOGIN_FAIL", loginMap);
                        break;
                    case -12:
                        // 取消登录
                        loginMap.putString("result", code + "");
                        loginMap.putString("error_tips", "取消登录");
                        onCabbageCallBack("LOGIN_FAIL", loginMap);
                        break;
                    case -18006:
                        // 不作回调
                        break;
                    default:
                        // 登录失败
                        loginMap.putString("result", code + "");
                        loginMap.putString("error_tips", "登录失败");
                        onCabbageCallBack("LOGIN_FAIL", loginMap);
                        break;
                }
            }
        });
    }

    @Override
    public void doLogout() {
        // Only reports LOGOUT_SUCCESS; no SDK call is made and uid is left as it was.
        onCabbageCallBack("LOGOUT_SUCCESS", null);
    }

    @Override
    public void doPay(Bundle extension) {
        // 根据extension获取下单所需要的参数
        try {
            // Builds a one-line dump of every extension entry, e.g. "Bundle{ a => 1; b => x;
            // }Bundle", used only for the log.
            String str = "Bundle{";
            for (String key : extension.keySet()) {
                str += " " + key + " => " + extension.get(key) + ";";
            }
            str += " }Bundle";
            Log.d("MI_SDK", "STRING=====>>" + str);

            final String payParams = extension.getString("pay_params");
            // A missing pay_params or a missing JSON key throws; the catch below reports PAY_FAIL.
            JSONObject payParamsObject = new JSONObject(payParams);
            // Each field is read with getString, which throws on a missing key, so the order
            // reaches the SDK only when all eight keys are present.
            final String payAmount = payParamsObject.getString("amount");
            String payProductId = payParamsObject.getString("goods_id");
            String payProductDesc = payParamsObject.getString("goods_name");
            String payRoleId = payParamsObject.getString("role_id");
            String payRoleLevel = payParamsObject.getString("role_level");
            String payRoleName = payParamsObject.getString("role_name");

            String payServerId = payParamsObject.getString("server_id");
            String payServerName = payParamsObject.getString("server_name");

            Log.d("xcc_tw", "payParamsObject =[" +
                    "payAmount =" + payAmount + ";" +
                    "payProductId=" + payProductId + ";" +
                    "payProductDesc=" + payProductDesc + ";" +
                    "payRoleId =" + payRoleId + ";" +
                    "payRoleLevel =" + payRoleLevel + ";" +
                    "payRoleName=" + payRoleName + ";" +
                    "payServerId=" + payServerId + ";" +
                    "payServerName=" + payServerName +
                    "]");

            MiBuyInfo miBuyInfo = new MiBuyInfo();
            // The same jh_trade_no value is sent both as the order id and as the user info the SDK
            // carries with the order.
            miBuyInfo.setCpOrderId(extension.getString("jh_trade_no"));
            miBuyInfo.setCpUserInfo(extension.getString("jh_trade_no"));
            // The amount is parsed as a double and truncated toward zero: "6.00" becomes 6 and
            // "6.9" also becomes 6. A non-numeric value throws NumberFormatException, which the
            // catch turns into PAY_FAIL.
            miBuyInfo.setAmount(Double.valueOf(payAmount).intValue());
            // Extra display data for the SDK: balance, vip and partyName are fixed values, and
            // roleId carries the uid stored by doLogin, so it is null if no login has succeeded.
            Bundle mBundle = new Bundle();
            mBundle.putString("balance", "0");
            mBundle.putString("vip", "无");
            mBundle.putString("lv", payRoleLevel);
            mBundle.putString("partyName", "无");
            mBundle.putString("roleName", payRoleName);
            mBundle.putString("roleId", uid);
            mBundle.putString("serverName", payServerName);

            miBuyInfo.setExtraInfo(mBundle);

            MiCommplatform.getInstance().miUniPay((Activity) mContext, miBuyInfo, new OnPayProcessListener() {

                @Override
                public void finishPayProcess(int code) {
                    Log.d("MI_SDK", "code = " + code);
                    Bundle payMap = new Bundle();
                    // Code 0 reports PAY_SUCCESS; -18003, -18004 and any other code except -18006
                    // report PAY_FAIL with the number in result; -18006 sends no callback at all.
                    switch (code) {
                        case 0:
                            payMap.putString("transNo", "支付成功");
                            // 支付成功
                            onCabbageCallBack("PAY_SUCCESS", payMap);
                            break;
                        case -18003:
                            // 支付失败
                            payMap.putString("result", code + "");
                            payMap.putString("transNo", "购买失败");
                            onCabbageCallBack("PAY_FAIL", payMap);
                            break;
                        case -18004:
                            // 取消支付
                            payMap.putString("result", code + "");
                            payMap.putString("transNo", "取消购买");
                            onCabbageCallBack("PAY_FAIL", payMap);
                            break;
                        case -18006:
                            // 不作回调
                            break;
                        default:
                            // 支付失败
                            payMap.putString("result", code + "");
                            payMap.putString("transNo", "购买失败");
                            onCabbageCallBack("PAY_FAIL", payMap);
                            break;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Failures raised before or during the miUniPay call land here and report PAY_FAIL
            // with no result key, unlike the failures the SDK reports through its listener.
            Bundle payMap = new Bundle();
            payMap.putString("transNo", "购买失败");
            onCabbageCallBack("PAY_FAIL", payMap);
        }
    }

    @Override
    public void doSubmitACHV(Bundle extension) {
        // event_type must be present, because equals is called on it directly.
        String event = extension.getString("event_type");
        // Only event types 1, 2 and 3 forward role data to the SDK; any other type is ignored.
        if (event.equals("1") || event.equals("2") || event.equals("3")) {
            RoleData data = new RoleData();
            // role_level is read as an int and becomes 0 if it is absent or not an int, then it is
            // sent as a string.
            data.setLevel(String.valueOf(extension.getInt("role_level")));
            data.setRoleId(extension.getString("role_id"));
            data.setRoleName(extension.getString("role_name"));
            data.setServerId(extension.getString("server_id"));
            data.setServerName(extension.getString("server_name"));
            // Zone id and zone name reuse the server id and server name.
            data.setZoneId(extension.getString("server_id"));
            data.setZoneName(extension.getString("server_name"));
            MiCommplatform.getInstance().submitRoleData((Activity) mContext, data);
        }
    }

    /**
     * This channel supplies no server pay result and no channel order data, so both getters return
     * null.
     */
    @Override
    public Bundle serverPayResult() {
        return null;
    }

    @Override
    public String getChannelOrderData() {
        return null;
    }

    @Override
    public void doExitApp() {
        MiCommplatform.getInstance().miAppExit((Activity) mContext, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // Only code 10001 reports EXIT_SUCCESS, with exit_existed set to "0"; every other
                // code reports EXIT_FAIL.
                if (code == 10001) {
                    Bundle extensionExit = new Bundle();
                    extensionExit.putString("exit_existed", "0");
                    onCabbageCallBack("EXIT_SUCCESS", extensionExit);
                } else {
                    onCabbageCallBack("EXIT_FAIL", null);
                }
            }
        });
    }

    /**
     * doVerify and the lifecycle, intent, result and capture hooks below do nothing for this
     * channel; onDestroy is the only hook with work.
     */
    @Override
    public void doVerify(Activity activity) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
    }


    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // The null check covers onDestroy running before init has created the dialog.
        if (exitDialog != null) {
            exitDialog.cancel();
        }
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void startCapturer(Bitmap bitmap) {

    }
}
