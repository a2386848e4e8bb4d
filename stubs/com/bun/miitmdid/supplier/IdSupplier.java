/* Stand-in for the MSA device id SDK (com.bun.miitmdid, not served by any registry): only the members this project calls. */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
