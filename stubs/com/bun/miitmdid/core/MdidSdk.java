/*
 * Stand-in for the MSA device id SDK (com.bun.miitmdid, not served by any registry): a device
 * stand-in that derives its ids from the Android id and the package, and hands them to the listener.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdk {
    public int InitSdk(Context context, IIdentifierListener listener) {
        final String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + "/" + context.getPackageName();
        listener.OnSupport(true, new IdSupplier() {
            public String getOAID() { return id("oaid"); }
            public String getVAID() { return id("vaid"); }
            public String getAAID() { return id("aaid"); }
            public void shutDown() { }

            private String id(String kind) {
                return UUID.nameUUIDFromBytes((kind + device).getBytes()).toString();
            }
        });
        return 0;
    }
}
