/*
 * Application subclass that, after the Cabbage application setup, starts TalkingData with the two
 * ids read from the manifest meta-data.
 */
package net.pelmenia.extensions;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tendcloud.tenddata.TalkingDataGA;

import jedi.cabbagesdk.module.proxy.CabbageApplication;

/*
应用入口，继承 CabbageApplication，启动时初始化 TalkingData。
 */
public class MyApplication extends CabbageApplication {
    @Override
    public void onCreate()
    {
        // The parent setup runs before TalkingData is started.
        super.onCreate();
        TalkingDataGA.init(this, getMetaData("TALK_DATA_ID"),
                           getMetaData("THIRD_CHANNEL_APP_ID"));
    }

    /**
     * Returns "" when there is no meta-data or no such key. The value goes through toString, so
     * numeric entries also come back as text.
     */
    private String getMetaData(String key)
    {
        PackageManager packageManager = getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager
                .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if(applicationInfo == null || applicationInfo.metaData == null) {
                return "";
            }
            Object obj = applicationInfo.metaData.get(key);
            return obj == null ? "" : obj.toString();
        }
        catch(PackageManager.NameNotFoundException e) {
            // The app looks up its own package, so this exception is wrapped as unchecked.
            throw new RuntimeException("Could not read the name in the manifest file.", e);
        }
    }
}
