package team.sls.digrass.storage;

import c.a.b.h;

import team.sls.digrass.wallet.BalanceInfo;

class Balance {

    public String walletAddress = "";

    public String balanceInfo;

    public Balance() {
    }

    /**
     * Overwrites both fields and returns this for chaining.
     */
    public Balance fromPayload(BalanceInfo payload, c.a.b_2 address) {
        this.walletAddress = address.b();
        this.balanceInfo = payload.getData().toString();
        return this;
    }


    // Returns null when the stored balance info cannot be parsed.
    public BalanceInfo toPayload() {
        // Catches any Throwable, so a null or malformed balanceInfo yields null instead of an
        // exception.
        try {
            BalanceInfo payload = new BalanceInfo();
            payload.setData(new h(this.balanceInfo));
            return payload;
        } catch (Throwable t) {
            return null;
        }
    }
}
