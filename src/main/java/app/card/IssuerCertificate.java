/*
 * Parses a 202-byte issuer certificate and checks its signature. parse cuts the input at fixed
 * offsets into the public fields. verify rebuilds the signed part from them in the same order,
 * hashes it and hands the hash and stored signature to the verifier.
 */
package app.card;

import app.crypto.ByteBlock;
import app.crypto.Check;
import lib.base.crypto.hash.HashComputer;
import lib.base.crypto.sign.SignatureVerifier;

/**
 * Issuer certificate.
 */
public class IssuerCertificate {

    public ByteBlock header = ByteBlock.allocate(4);

    /**
     * This starts empty rather than at 32 bytes, so before parse the signed encoding is 106 bytes
     * instead of 138.
     */
    public ByteBlock modulus = ByteBlock.empty();
    public ByteBlock keyId = ByteBlock.allocate(16);
    public ByteBlock publicKey = ByteBlock.allocate(65);
    public ByteBlock serialNumber = ByteBlock.allocate(8);

    // 8 bytes, initially all 0xFF
    public ByteBlock expiryDate = ByteBlock.filled(8, 0xFF);

    public ByteBlock usage = ByteBlock.allocate(2);
    public int keyIndex;
    public int flags;
    public int status;
    public ByteBlock signature = ByteBlock.allocate(64);

    // all fields except the signature, in wire order
    private ByteBlock encodeSigned() {
        // The order is header, key index, flags, modulus, key id, public key, serial, expiry,
        // usage, status: 4+1+1+32+16+65+8+8+2+1 = 138 bytes after parse.
        ByteBlock block = ByteBlock.concat(new ByteBlock[]{header});
        block.appendByte(keyIndex);
        block.appendByte(flags);
        block.append(modulus);
        block.append(keyId);
        block.append(publicKey);
        block.append(serialNumber);
        block.append(expiryDate);
        block.append(usage);
        block.appendByte(status);
        return block;
    }

    public IssuerCertificate parse(ByteBlock data) {
        // 202 is 138 signed bytes plus the 64-byte signature; any other length is rejected before
        // fields are touched.
        Check.require(data.length() == 202,
                "Wrong issuer certificate size. Must be " + 202);

        int pos = 0;
        header = data.slice(pos, 4);
        pos += 4;

        keyIndex = data.getByte(pos);
        pos += 1;
        flags = data.getByte(pos);
        pos += 1;

        modulus = data.slice(pos, 32);
        pos += 32;
        keyId = data.slice(pos, 16);
        pos += 16;
        publicKey = data.slice(pos, 65);
        pos += 65;
        serialNumber = data.slice(pos, 8);
        pos += 8;
        expiryDate = data.slice(pos, 8);
        pos += 8;
        usage = data.slice(pos, 2);
        pos += 2;
        status = data.getByte(pos);
        pos += 1;
        signature = data.slice(pos, 64);

        return this;
    }

    public boolean verify(SignatureVerifier verifier) {
        ByteBlock hash = new HashComputer().compute(encodeSigned());
        return verifier.verify(hash, signature);
    }
}
