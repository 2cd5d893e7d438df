/*
 * Parses a 218-byte validator certificate, re-encodes it and checks its signature. parse fills the
 * fields by fixed offsets, and encodeBody writes them back in the same order. verify hashes that
 * body for the verifier, while encode appends the signature to it.
 */
package app.card;

import app.crypto.ByteBlock;
import app.crypto.Check;
import lib.base.crypto.hash.HashComputer;
import lib.base.crypto.sign.SignatureVerifier;

public class ValidatorCertificate {

    public ByteBlock header = ByteBlock.empty();
    public ByteBlock modulus = ByteBlock.empty();
    public ByteBlock publicKey = ByteBlock.empty();
    /**
     * Unlike the other blocks, this has no initial value, so it stays null until parse or a caller
     * sets it.
     */
    public ByteBlock keyUsage;
    public ByteBlock dataHash = ByteBlock.empty();
    public ByteBlock nonce = ByteBlock.empty();
    public ByteBlock signature = ByteBlock.empty();

    public int keyIndex;
    public int flags;
    public int status;

    // all fields except the signature, in wire order
    private ByteBlock encodeBody() {
        // The body is 4+1+1+32+65+2+32+16+1 = 154 bytes once parsed, following the same offsets
        // parse uses.
        ByteBlock block = ByteBlock.concat(new ByteBlock[]{header});

        block.appendByte(keyIndex);
        block.appendByte(flags);

        block.append(modulus);
        block.append(publicKey);
        block.append(keyUsage);

        block.append(dataHash);
        block.append(nonce);

        block.appendByte(status);
        return block;
    }

    public ByteBlock encode() {
        return ByteBlock.concat(new ByteBlock[]{encodeBody(), signature});
    }

    public ValidatorCertificate parse(ByteBlock data) {
        // 218 is 154 body bytes plus the 64-byte signature; any other length is rejected.
        Check.require(data.length() == 4+1+1+32+65+2+32+16+1+64,
                "Wrong validator certificate size. Must be " +
                        (4+1+1+32+65+2+32+16+1+64));

        int pos = 0;
        header = data.slice(pos, 4);
        pos += 4;

        keyIndex = data.getByte(pos);
        pos += 1;
        flags = data.getByte(pos);
        pos += 1;

        modulus = data.slice(pos, 32);
        pos += 32;
        publicKey = data.slice(pos, 65);
        pos += 65;
        keyUsage = data.slice(pos, 2);
        pos += 2;
        dataHash = data.slice(pos, 32);
        pos += 32;
        nonce = data.slice(pos, 16);
        pos += 16;
        status = data.getByte(pos);
        pos += 1;
        signature = data.slice(pos, 64);
        return this;
    }

    public boolean verify(SignatureVerifier verifier) {
        ByteBlock hash = new HashComputer().compute(encodeBody());
        return verifier.verify(hash, signature);
    }
}
