/* Replacement for the TalkingData game analytics SDK (not served by any registry): records each call's event in the log. */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
    public enum AccountType { ANONYMOUS, REGISTERED }

    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    /**
     * This only logs and wraps the id, while TalkingData's SDK makes it the current account for
     * later events.
     */
    public static TDGAAccount setAccount(String accountId) {
        Log.i(TalkingDataGA.TAG, "setAccount " + accountId);
        return new TDGAAccount(accountId);
    }

    public void setAccountType(AccountType type) {
        Log.i(TalkingDataGA.TAG, accountId + " setAccountType " + type);
    }

    public void setAccountName(String name) {
        Log.i(TalkingDataGA.TAG, accountId + " setAccountName " + name);
    }

    public void setGameServer(String server) {
        Log.i(TalkingDataGA.TAG, accountId + " setGameServer " + server);
    }

    public void setLevel(int level) {
        Log.i(TalkingDataGA.TAG, accountId + " setLevel " + level);
    }
}
