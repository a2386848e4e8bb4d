/*
 * Initialises the MiCommplatform SDK when the application process starts. APP_ID and APP_KEY are
 * read from the manifest meta-data and passed to MiCommplatform.Init, whose listener ignores both
 * the splash end and the init result.
 */
package channel.xiaomi.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class XMApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ApplicationInfo appInfo =
                    getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf turns a missing meta-data key into the text "null" instead of
            // throwing.
            String app_id = String.valueOf(appInfo.metaData.get("APP_ID"));
            String app_key = String.valueOf(appInfo.metaData.get("APP_KEY"));

            Log.d("XCC", "appId =" + app_id.substring(1));

            MiAppInfo miAppInfo = new MiAppInfo();
            // The first character of each meta-data value is dropped before use, so a stored
            // "a123" is passed as "123".
            miAppInfo.setAppId(app_id.substring(1));
            miAppInfo.setAppKey(app_key.substring(1));
            MiCommplatform.Init(this, miAppInfo, new OnInitProcessListener() {
                @Override
                public void onMiSplashEnd() {

                }

                @Override
                public void finishInitProcess(List<String> infos, int code) {
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be found, the error is only logged and
            // MiCommplatform.Init is never called.
            e.printStackTrace();
        }

    }
}
