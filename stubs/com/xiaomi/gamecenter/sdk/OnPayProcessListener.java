/* Stand-in for the Xiaomi game SDK (not served by any registry): only the members this project calls. */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
