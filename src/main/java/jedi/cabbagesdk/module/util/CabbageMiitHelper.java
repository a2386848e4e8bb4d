/*
 * Obtains the device's advertising identifiers through the MDID SDK: getDeviceIds starts the SDK
 * with this object as its listener, and the SDK then calls OnSupport, which copies the OAID, VAID
 * and AAID into static fields on CabbageSDKAPP and passes a text summary to the AppIdsUpdater
 * given at construction.
 */
package jedi.cabbagesdk.module.util;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.jedi.cabbagesdk.base.CabbageSDKAPP;

public class CabbageMiitHelper implements IIdentifierListener {
    public interface AppIdsUpdater {
        void OnIdsAvalid(final String ids);
    }

    private AppIdsUpdater _listener;

    public CabbageMiitHelper(AppIdsUpdater _listener) {
        this._listener = _listener;
    }


    /**
     * The identifiers reach the caller only through OnSupport; the init return code is only logged
     * here and is not passed to the listener.
     */
    public void getDeviceIds(Context cxt) {
        // 方式1：通过 MdidSdkHelper 初始化
        int errCode = CallFromHelper(cxt);
        Log.d(getClass().getSimpleName(), "return value: " + errCode);
    }

    /**
     * 方式1：通过 MdidSdkHelper 初始化。
     */
    private int CallFromHelper(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    /**
     * 方式2：直接调用 MdidSdk 初始化
     *
     * @param cxt 上下文
     * @return 初始化返回码
     */
    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    /**
     * 保存获取到的设备标识，并通知监听者。
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // With a null supplier the static identifiers keep their old values and the listener is
        // not called.
        if (_supplier == null) {
            return;
        }

        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();

        // These fields are overwritten even when isSupport is false, with whatever the supplier
        // returned.
        CabbageSDKAPP.oaid = oaid;
        CabbageSDKAPP.vaid = vaid;
        CabbageSDKAPP.aaid = aaid;


        // With isSupport true the summary starts "support: true" and then has one "OAID: ..."
        // style line per identifier, each ending in a newline.
        String idstext
                = "support: " + (isSupport ? "true" : "false") + "\n";
        idstext += "OAID: " + oaid + "\n";
        idstext += "VAID: " + vaid + "\n";
        idstext += "AAID: " + aaid + "\n";
        // The supplier is shut down only after all three identifiers have been read from it.
        _supplier.shutDown();

        if (_listener != null) {
            _listener.OnIdsAvalid(idstext);
        }
    }
}
