/*
 * Holds one stored balance row as two strings, the wallet address in hex and the text form of a
 * BalanceInfo record; fromPayload fills both fields, and toPayload parses the text back into a new
 * BalanceInfo.
 */
package team.sls.digrass.storage;

import app.crypto.ByteBlock;
import platform.core.data.ParamMap;

import team.sls.digrass.wallet.BalanceInfo;

class Balance {

    public String walletAddress = "";

    public String balanceInfo;

    public Balance() {
    }

    public Balance fromPayload(BalanceInfo payload, ByteBlock address) {
        this.walletAddress = address.toHex();
        this.balanceInfo = payload.toRecord().toString();
        // Returns the same object so that a new Balance can be created and filled in one
        // expression.
        return this;
    }


    // Returns null when the stored balance info cannot be parsed.
    public BalanceInfo toPayload() {
        try {
            BalanceInfo payload = new BalanceInfo();
            payload.loadRecord(new ParamMap(this.balanceInfo));
            return payload;
        } catch (Throwable t) {
            return null;
        }
    }
}
