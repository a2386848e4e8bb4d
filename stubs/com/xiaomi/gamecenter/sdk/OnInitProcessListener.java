/* Stand-in for the Xiaomi game SDK (not served by any registry): only the members this project calls. */
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void onMiSplashEnd();

    void finishInitProcess(List<String> infos, int code);
}
