/*
 * Runs the channel application's start first, then fills CabbageSDKAPP.gameID and thirdChannelID
 * from GAME_ID and THIRD_CHANNEL_APP_ID meta-data ("" when absent), then asks CabbageMiitHelper
 * for device ids, whose callback only logs them.
 */
package jedi.cabbagesdk.module.proxy;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import channel.xiaomi.sdk.XMApplication;
import jedi.cabbagesdk.module.util.CabbageLog;
import jedi.cabbagesdk.module.util.CabbageMiitHelper;
import jedi.cabbagesdk.module.util.CabbageUtil;

/**
 * The game's Application extends this: the channel's process start, then the ids the module needs.
 */
public class CabbageApplication extends XMApplication {
    @Override
    public void onCreate() {
        // super first so the channel starts before the ids are read.
        super.onCreate();
        CabbageSDKAPP.gameID = CabbageUtil.getMetaData(this, "GAME_ID");
        CabbageSDKAPP.thirdChannelID = CabbageUtil.getMetaData(this, "THIRD_CHANNEL_APP_ID");
        new CabbageMiitHelper(new CabbageMiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String ids) {
                CabbageLog.debug(ids);
            }
        }).getDeviceIds(this);
    }
}
