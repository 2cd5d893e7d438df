package team.sls.digrass.storage;

import app.crypto.ByteBlock;

import team.sls.digrass.checks2.KeySet;

/**
 * walletAddress, validatorPrivateKey and validatorCertificate map to ownerKey, readerKey and
 * cardKey, in both directions.
 */
class TerminalEntry
{
    public String walletAddress = "";

    public byte[] validatorPrivateKey;

    public byte[] validatorCertificate;

    public TerminalEntry()
    {
    }

    public KeySet toProto()
    {
        KeySet item = new KeySet();
        item.ownerKey = new ByteBlock(walletAddress);
        item.readerKey = new ByteBlock(validatorPrivateKey);
        item.cardKey = new ByteBlock(validatorCertificate);
        return item;
    }

    public void fromProto(KeySet proto)
    {
        walletAddress = proto.ownerKey.toHex();
        validatorPrivateKey = proto.readerKey.toByteArray();
        validatorCertificate = proto.cardKey.toByteArray();
    }
}
