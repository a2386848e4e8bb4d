/* Stand-in for the MSA device id SDK (com.bun.miitmdid, not served by any registry): only the members this project calls. */
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
