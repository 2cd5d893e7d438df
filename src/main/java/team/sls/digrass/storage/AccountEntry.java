/*
 * Holds one accounts row, the wallet address as hex text and the AccountInfo serialized to bytes,
 * and converts between that row and AccountInfo.
 */
package team.sls.digrass.storage;

import app.crypto.ByteBlock;

import team.sls.digrass.wallet.AccountInfo;

class AccountEntry
{
    public String walletAddress = "";

    public byte[] account;

    public AccountEntry()
    {
    }

    public AccountInfo toProto()
    {
        AccountInfo item = new AccountInfo();
        // Parsing starts at offset 0 of the stored bytes.
        item.fromByteBlock(ByteBlock.wrap(account), 0);
        return item;
    }

    public AccountEntry fromProto(AccountInfo proto, ByteBlock wallet)
    {
        walletAddress = wallet.toHex();
        account = proto.toByteBlock().toByteArray();
        return this;
    }
}
