/*
 * Holds one terminals row: a wallet address plus two byte arrays, which TerminalInsertAdapter
 * binds as blobs and TerminalDaoImpl reads back.
 */
package team.sls.digrass.storage;

import app.crypto.ByteBlock;

import team.sls.digrass.checks2.KeySet;

/**
 * walletAddress, validatorPrivateKey and validatorCertificate map to KeySet's address, privateKey
 * and certificate, in both directions.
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
        item.address = new ByteBlock(walletAddress);
        item.privateKey = new ByteBlock(validatorPrivateKey);
        item.certificate = new ByteBlock(validatorCertificate);
        return item;
    }

    /**
     * Returns nothing, unlike the fromProto of the other entry classes, so calls cannot be
     * chained.
     */
    public void fromProto(KeySet proto)
    {
        walletAddress = proto.address.toHex();
        validatorPrivateKey = proto.privateKey.toByteArray();
        validatorCertificate = proto.certificate.toByteArray();
    }
}
