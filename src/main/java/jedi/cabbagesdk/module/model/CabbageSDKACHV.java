/*
 * A role report built field by field: each setter puts one key into a single Bundle, and getData
 * hands out that same Bundle, so later setter calls change a report already returned. Unset fields
 * are absent, and a reused object keeps the keys of earlier reports.
 */
package jedi.cabbagesdk.module.model;

import android.os.Bundle;

/**
 * One role report. The values are kept in a Bundle under the keys the channel's doSubmitACHV and
 * the Cabbage server read.
 */
public class CabbageSDKACHV {

    /**
     * Only setters fill it; CabbageSDK.submitACHV passes it both to the channel and to the
     * /role/report form.
     */
    private final Bundle data = new Bundle();

    public Bundle getData() {
        return data;
    }

    public void setOpenUID(String openUID) { data.putString("channel_openid", openUID); }
    /**
     * Int fields are sent to the server as text, e.g. 1024 becomes "1024".
     */
    public void setUser_id(int userId) { data.putInt("user_id", userId); }
    public void setRoleId(String roleId) { data.putString("role_id", roleId); }
    public void setRoleName(String roleName) { data.putString("role_name", roleName); }
    public void setLevel(int level) { data.putInt("role_level", level); }
    public void setServerID(String serverID) { data.putString("server_id", serverID); }
    public void setServerName(String serverName) { data.putString("server_name", serverName); }
    public void setVip(int vip) { data.putInt("vip", vip); }
    public void setYuanbao(int yuanbao) { data.putInt("yuanbao", yuanbao); }
    public void setRoleCTime(String roleCTime) { data.putString("role_ctime", roleCTime); }
    /** The data type goes to the channel as text: 1 create, 2 login, 3 level, 4 yuanbao, 5 logout. */
    public void setDataType(int dataType) { data.putString("event_type", String.valueOf(dataType)); }
    public void setLoginTime(String loginTime) { data.putString("login_time", loginTime); }
    /**
     * level_old and level_new are separate from role_level, which setLevel fills.
     */
    public void setLevelOld(int levelOld) { data.putInt("level_old", levelOld); }
    public void setLevelNew(int levelNew) { data.putInt("level_new", levelNew); }
    public void setRoleLevelMTime(String time) { data.putString("role_level_mtime", time); }
    public void setYuanbaoTime(String time) { data.putString("yuanbao_time", time); }
    public void setYuanbaoOld(int yuanbaoOld) { data.putInt("yuanbao_old", yuanbaoOld); }
    /**
     * Stored as an int under "yuanbao_change"; the role report test reads 20 back from the server
     * form.
     */
    public void setYuanbaoChange(int yuanbaoChange) { data.putInt("yuanbao_change", yuanbaoChange); }
    public void setYuanbaoType(int yuanbaoType) { data.putInt("yuanbao_type", yuanbaoType); }
    public void setYuanbaoChangeMsg(String msg) { data.putString("yuanbao_change_msg", msg); }
    public void setLogoutTime(String logoutTime) { data.putString("logout_time", logoutTime); }
}
