/*
 * Holds one counterparty: two addresses, a phone that may be null, and the AccountInfo that the
 * list screens make the receiver. The empty constructor leaves every field null.
 */
package team.sls.digrass.transfer;

import app.crypto.ByteBlock;

import team.sls.digrass.wallet.AccountInfo;

public class Counterparty {

    public ByteBlock walletAddress;
    public ByteBlock address;
    public String phone;

    public AccountInfo account;

    public Counterparty() {
    }

    public Counterparty(ByteBlock walletAddress, ByteBlock address, String phone, AccountInfo account) {
        this.walletAddress = walletAddress;
        this.address = address;
        this.phone = phone;
        this.account = account;
    }
}
