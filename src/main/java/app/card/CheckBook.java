/*
 * Parses a 193-byte signed book of electronic checks and checks its signature. parse fills the
 * fields by fixed offsets. verify rebuilds the unsigned body from those fields in the same order,
 * hashes it and passes the hash and stored signature to the verifier.
 */
package app.card;

import app.crypto.ByteBlock;
import app.crypto.Check;
import lib.base.crypto.hash.HashComputer;
import lib.base.crypto.sign.SignatureVerifier;

/**
 * Book of electronic checks.
 */
public class CheckBook {

    public ByteBlock header = ByteBlock.allocate(4);

    public ByteBlock bankId = ByteBlock.allocate(33);
    public ByteBlock bookType = ByteBlock.allocate(8);
    public ByteBlock accountNumber = ByteBlock.allocate(32);
    public ByteBlock serialNumber = ByteBlock.allocate(32);
    public ByteBlock currency = ByteBlock.allocate(3);
    public long firstCheckNumber;
    public long lastCheckNumber;
    public int count;
    public ByteBlock signature = ByteBlock.allocate(64);

    // all fields except the signature, in wire order
    private ByteBlock encodeBody() {
        // The body layout is 4+33+8+32+32+3 bytes of fields, then two 8-byte longs at offsets 112
        // and 120, then count as one byte at 128, 129 bytes in all.
        ByteBlock block = ByteBlock.concat(new ByteBlock[]{header});
        block.append(bankId);
        block.append(bookType);
        block.append(accountNumber);
        block.append(serialNumber);

        block.append(currency);
        block.appendLong(firstCheckNumber);
        block.appendLong(lastCheckNumber);
        // appendByte keeps count in a single byte, matching the one byte parse reads.
        block.appendByte(count);

        return block;
    }

    public CheckBook parse(ByteBlock data) {
        // 193 is 129 body bytes plus the 64-byte signature at offset 129; any other length is
        // rejected.
        Check.require(data.length() == 193,
                "Wrong dcheck book size. Must be " + 193);

        int pos = 0;
        header = data.slice(pos, 4);
        pos += 4;
        bankId = data.slice(pos, 33);
        pos += 33;
        bookType = data.slice(pos, 8);
        pos += 8;
        accountNumber = data.slice(pos, 32);
        pos += 32;
        serialNumber = data.slice(pos, 32);
        pos += 32;
        currency = data.slice(pos, 3);
        pos += 3;
        firstCheckNumber = data.getLong(pos);
        pos += 8;
        lastCheckNumber = data.getLong(pos);
        pos += 8;
        count = data.getByte(pos);
        pos += 1;
        signature = data.slice(pos, 64);
        return this;
    }

    public boolean verify(SignatureVerifier verifier) {
        ByteBlock hash = new HashComputer().compute(encodeBody());
        return verifier.verify(hash, signature);
    }
}
