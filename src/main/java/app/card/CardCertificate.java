/*
 * Parses a fixed-size 194-byte card certificate and checks its signature. parse slices the input
 * into the public fields in wire order. verify re-encodes every field except the signature in that
 * same order, hashes the result and asks the given verifier to check the stored signature against
 * it, so parse should run first.
 */
package app.card;

import app.crypto.ByteBlock;
import app.crypto.Check;
import lib.base.crypto.hash.HashComputer;
import lib.base.crypto.sign.SignatureVerifier;

/**
 * Smart-card certificate.
 */
public class CardCertificate {

    public ByteBlock header = ByteBlock.allocate(4);

    public ByteBlock serialNumber = ByteBlock.allocate(8);
    public ByteBlock publicKey = ByteBlock.allocate(65);
    public ByteBlock expiryDate = ByteBlock.allocate(2);
    public ByteBlock hash = ByteBlock.allocate(32);
    public ByteBlock nonce = ByteBlock.allocate(16);
    public ByteBlock signature = ByteBlock.allocate(64);

    public int keyIndex;
    public int flags;
    public int status;

    // all fields except the signature, in wire order
    private ByteBlock encodeSigned() {
        // The order is header, key index, flags, serial, key, expiry, hash, nonce, status, giving
        // 4+1+1+8+65+2+32+16+1 = 130 bytes after parse; it must match the offsets in parse or
        // verification fails.
        ByteBlock block = ByteBlock.concat(new ByteBlock[]{header});

        block.appendByte(keyIndex);
        block.appendByte(flags);

        block.append(serialNumber);
        block.append(publicKey);

        block.append(expiryDate);
        block.append(hash);
        block.append(nonce);

        block.appendByte(status);
        return block;
    }

    public CardCertificate parse(ByteBlock data) {
        // Any length other than 194 bytes is rejected before fields are touched; the last 64 bytes
        // are the signature.
        Check.require(data.length() == 4+1+1+8+65+2+32+16+1+64,
                "Wrong card certificate size. Must be " +
                        (4+1+1+8+65+2+32+16+1+64));

        int pos = 0;
        header = data.slice(pos, 4);
        pos += 4;

        keyIndex = data.getByte(pos);
        pos += 1;
        flags = data.getByte(pos);
        pos += 1;

        serialNumber = data.slice(pos, 8);
        pos += 8;
        publicKey = data.slice(pos, 65);
        pos += 65;

        expiryDate = data.slice(pos, 2);
        pos += 2;
        hash = data.slice(pos, 32);
        pos += 32;
        nonce = data.slice(pos, 16);
        pos += 16;

        status = data.getByte(pos);
        pos += 1;
        signature = data.slice(pos, 64);

        return this;
    }

    public boolean verify(SignatureVerifier verifier) {
        // This local hash hides the hash field, but encodeSigned still writes the field.
        ByteBlock hash = new HashComputer().compute(encodeSigned());
        return verifier.verify(hash, signature);
    }
}
