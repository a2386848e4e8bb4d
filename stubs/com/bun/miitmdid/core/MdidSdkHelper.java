/* Stand-in for the MSA device id SDK (com.bun.miitmdid, not served by any registry): only the members this project calls. */
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return new MdidSdk().InitSdk(context, listener);
    }
}
