/*
 * Connects the game to the Cabbage SDK: sdkInit starts it and registers one callback that turns
 * SDK status codes into BaseSdk calls. A successful login saves the open id and user id in static
 * fields, and sdkUserInfo saves server name, role name and level. sdkPayView and setUserChangeInfo
 * later read these fields, so sdkInit, a login and sdkUserInfo should come before a payment.
 * setExtraInfo routes game events either to a role report sent to the SDK or to MyTalkingData. The
 * remaining methods pass the host activity's lifecycle and intent callbacks to the SDK.
 */
package net.pelmenia.extensions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import java.util.Arrays;
import java.util.List;

import jedi.cabbagesdk.module.CabbageSDK;
import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.model.CabbageSDKACHV;

import net.pelmenia.xgame.XGameActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAndroidSdk extends BaseSdk {

    /**
     * Set only in the LOGIN_SUCCESS branch, so until a login succeeds these hold 0 and null, and
     * are passed on that way.
     */
    public static int    m_userid;
    public static String m_openid;

    /**
     * Written by sdkUserInfo and read by sdkPayView; role level stays 0 if sdkUserInfo was never
     * called.
     */
    public static String m_roleName;
    public static int    m_roleLv;
    public static String m_serverName;

    /**
     * 初始化 SDK,并根据游戏需要加入权限。
     *
     * @param activity 当前主activity。
     */
    public static void sdkInit(Activity activity){
        List<String> perList = Arrays.asList(Manifest.permission.READ_PHONE_STATE);
        // onCreate runs before the callback is registered below.
        CabbageSDK.getsInst().onCreate(activity, perList);

        CabbageSDK.getsInst().setCabbageSDKCallback(new CabbageSDKCallback() {
            @Override
            public void onResult(String statusCode, JSONObject otherDatas) {

                // Status codes not listed here, and the ones with empty branches, have no effect.
                switch(statusCode) {
                case "INIT_SUCCESS":
                    break;
                case "PAY_SUCCESS":
                    break;
                case "PAY_FAIL":
                    break;
                case "LOGIN_SUCCESS":

                    Log.i("XCC", "SDK_LOGIN SUCCESS =" + otherDatas.toString());
                    try {
                        // The "data" field holds JSON as a string, so it is parsed a second time.
                        // If any key is missing, the JSONException skips onLoginRet, and m_openid
                        // may already be updated while m_userid is not.
                        JSONObject jsonData = new JSONObject(otherDatas.getString("data"));
                        m_openid = jsonData.getString("channel_openid");
                        m_userid = jsonData.getInt("user_id");
                        String sign = jsonData.getString("sign");
                        String token = jsonData.getString("token");
                        String gameid = CabbageSDKAPP.gameID;
                        // The numeric user id goes to BaseSdk as a string, e.g. 1024 becomes
                        // "1024".
                        BaseSdk.onLoginRet(m_userid + "", gameid, token, sign);
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "LOGIN_FAIL":
                    try {
                        Log.i("XCC", "LOGIN FAIL :" + otherDatas.getString("msg"));
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "LOGOUT_SUCCESS":
                    //注销成功
                    BaseSdk.onSdkLogout();
                    break;
                case "LOGOUT_FAIL":
                    break;

                case "EXIT_SUCCESS":
                    //退出游戏
                    try {
                        String isexistgame = otherDatas.getString("exit_existed");
                        // "0" exits at once and "1" leaves the exit to the game through a
                        // "gameexit" event. Any other value does nothing.
                        if(isexistgame.equals("0")) {
                            BaseSdk.exitGame();
                        } else if(isexistgame.equals("1")) {
                            //交给游戏处理退出
                            BaseSdk.onSdkExtraEvent("gameexit", "", "");
                        }
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "EXIT_FAIL":
                    break;
                case "SWITCH_ACCOUNT_SUCCESS":
                    Log.i("XCC", "SWITCH_ACCOUNT_SUCCESS");
                    break;
                case "SWITCH_ACCOUNT_FAIL":
                    break;
                case "START_CAPTURER":
                    //开始录像
                    break;
                case "FIRST_AUTHORIZATION_SUCCESS":
                    //激活成功
                    break;
                }
            }
        });
    }

    /**
     * 调起登陆界面
     */
    public static void sdkLoginView(int type){
        CabbageSDK.getsInst().login();
    }

    /**
     * 弹出支付界面。
     *
     * @param serverId   服务器编号
     * @param gameTradeNo 第三方订单
     * @param roleId     玩家角色id
     * @param contentId  游戏计费点标识
     * @param extraData  自定义数据
     * @param subject    道具名称
     * @param price      道具价格
     */
    public static void sdkPayView(int serverId, String gameTradeNo, String roleId, String contentId, String extraData, String subject, float price){
        // Joins the order fields with '|' in the order server|extra|order|sdk type|role, e.g.
        // server 3, extra "abc", order "T100", role "R9" give "3|abc|T100|<sdk type>|R9".
        String data = serverId + "|" +extraData + "|" +gameTradeNo + "|" +XGameActivity.getSdkType() + "|" + roleId;
        Bundle bundle = new Bundle();
        bundle.putString("channel_openid", m_openid);
        bundle.putString("goods_name", subject);
        bundle.putString("goods_id", contentId);
        // The float is turned into text by concatenation, so a price of 6 is sent as "6.0".
        bundle.putString("amount", price+"");
        bundle.putString("game_trade_no", data);      //服务器|自定义数据|订单|sdk类型|角色id
        bundle.putString("server_id", serverId+"");
        bundle.putString("server_name", m_serverName);
        bundle.putString("role_id", roleId);
        bundle.putString("role_name", m_roleName);
        bundle.putInt("role_level", m_roleLv);
        CabbageSDK.getsInst().pay(bundle);
    }

    /**
     * 角色注销
     */
    public static void logoutAccount(){
        CabbageSDK.getsInst().logout();
    }

    /**
     * 设置用户信息，记录支付时要用的服务器名、角色名和等级
     *
     * @param userID
     * @param roleName   角色名
     * @param roleID
     * @param serverName 服务器名
     * @param roleLevel  角色等级
     * @param zoneID
     * @param zoneName
     */
    public static void sdkUserInfo(String userID, String roleName, String roleID, String serverName, String roleLevel, String zoneID, String zoneName){
        m_serverName = serverName;
        // A non-numeric level throws NumberFormatException after the server name is stored but
        // before the role name is.
        m_roleLv = Integer.parseInt(roleLevel);
        m_roleName = roleName;
    }

    /**
     * 提供额外信息给 SDK.
     *
     * @param itemtype  信息类型
     * @param itemvalue 信息数值
     * @param extra     附加数据
     */
    public static void setExtraInfo(String itemtype, String itemvalue, String extra){
        // Unknown item types are ignored; the third argument's meaning depends on the type.
        if(itemtype.equals("userinfo")) {
            setUserChangeInfo(itemvalue, extra);
        } else if(itemtype.equals("purchaseitem")) {
            MyTalkingData.SetPurchaseItem(itemvalue, extra);
        } else if(itemtype.equals("useitem")) {
            MyTalkingData.UsePurchaseItem(itemvalue, extra);
        } else if(itemtype.equals("fintask")) {
            MyTalkingData.FinTask(itemvalue);
        } else if(itemtype.equals("fingate")) {
            // The gate counts as passed only when the extra value is exactly "1"; anything else is
            // a failure.
            MyTalkingData.FinGate(itemvalue, extra.equals("1"));
        } else if(itemtype.equals("advanevent")) {
            MyTalkingData.AdvanEvent(itemvalue, extra);
        }
    }

    public static void setUserChangeInfo(String datatype, String message) {
        // The type code (1 to 5, see the list below) comes in as text; non-numeric text throws
        // NumberFormatException.
        int type = Integer.parseInt(datatype);
        // Expected fields: role id|role name|level|server id|server name|vip|yuanbao|create time,
        // then type-specific fields from index 8. split drops trailing empty fields, so a message
        // with too few fields throws ArrayIndexOutOfBoundsException.
        String[] messages = message.split("\\|");
        String roleid   = messages[0];
        String rolename = messages[1];
        String rolelv   = messages[2];
        String serverid = messages[3];
        int index = 0;
        String servername = messages[4];
        index++;
        String vip =  messages[5] ;
        // index is 1 here, so yuanbao is messages[6]; after the next increment the create time is
        // messages[7], and 6+index points to messages[8].
        String yb =  messages[5+ index] ;
        index++;
        String rolectime = messages[5+index];
        CabbageSDKACHV achv = new CabbageSDKACHV();
        achv.setOpenUID(m_openid);
        achv.setUser_id(m_userid);
        achv.setRoleId(roleid);
        achv.setRoleName(rolename);
        achv.setLevel(Integer.parseInt(rolelv));
        achv.setServerID(serverid);
        achv.setServerName(servername);
        achv.setVip(Integer.parseInt(vip));
        achv.setYuanbao(Integer.parseInt(yb));
        achv.setRoleCTime(rolectime);
        
        ///数据类型.
        /*
        创建角色 1
        角色登录 2
        角色等级 3
        角色元宝 4
        角色登出 5
                * */
        achv.setDataType(type);
        if(type == 2){
            // Type 2 also sets the TalkingData account, which MyTalkingData.SetRoleLv needs later.
            achv.setLoginTime(messages[6+index]);
            MyTalkingData.SetLoginInfo(roleid, rolename, serverid);
        } else if(type == 3){
            // Type 3 reads old level [8], new level [9] and change time [10]; TalkingData gets the
            // level from messages[2].
            achv.setLevelOld(Integer.parseInt(messages[6+index]));
            index++;
            achv.setLevelNew(Integer.parseInt(messages[6+index]));
            index++;
            achv.setRoleLevelMTime(messages[6+index]);
            MyTalkingData.SetRoleLv(rolelv);
        } else if(type == 4){
            // Type 4 reads time [8], old amount [9], change [10] and change type [11].
            achv.setYuanbaoTime(messages[6+index]);
            index++;
            achv.setYuanbaoOld(Integer.parseInt(messages[6+index]));
            index++;
            achv.setYuanbaoChange(Integer.parseInt(messages[6+index]));
            index++;
            achv.setYuanbaoType(Integer.parseInt(messages[6+index]));
            index++;
            achv.setYuanbaoChangeMsg("update");
        } else if(type == 5){
            achv.setLogoutTime(messages[6+index]);
        }

        // Type 1 and any type not handled above submit only the common fields.
        CabbageSDK.getsInst().submitACHV(achv);
    }

    public static void sdkExitView(){
        CabbageSDK.getsInst().exitApp();
    }

    /**
     * These forwarders each pass the host activity's callback of the same name to the SDK.
     */
    public static void sdkOnStart(Activity activity){
        CabbageSDK.getsInst().onStart(activity);
    }

    public static void sdkOnReStart(Activity activity){
        CabbageSDK.getsInst().onRestart(activity);
    }

    public static void sdkOnResume(Activity activity){
        CabbageSDK.getsInst().onResume(activity);
    }

    public static void sdkOnPause(Activity activity){
        CabbageSDK.getsInst().onPause(activity);
    }

    public static void sdkOnStop(Activity activity){
        CabbageSDK.getsInst().onStop(activity);
    }

    public static void sdkOnDestroy(Activity activity){
        CabbageSDK.getsInst().onDestroy(activity);
    }

    public static void sdkOnNewIntent(Intent intent){
        CabbageSDK.getsInst().onNewIntent(intent);
    }

    public static void sdkOnActivityResult(int requestCode, int resultCode, Intent data){
        CabbageSDK.getsInst().onActivityResult(requestCode, resultCode, data);
    }
}
