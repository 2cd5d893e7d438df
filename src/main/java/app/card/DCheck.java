/*
 * Builds, parses, signs and verifies an electronic check whose data field is 0 or 32 bytes long.
 * sign and verify both hash the unsigned body, so a field changed after sign needs a fresh sign.
 * encode appends the signature to form the full layout that parse reads back.
 */
package app.card;

import app.crypto.ByteBlock;
import app.crypto.Check;
import lib.base.crypto.hash.HashComputer;
import lib.base.crypto.sign.SignatureVerifier;

/**
 * Electronic check together with its signature.
 */
public class DCheck {

    public ByteBlock header = ByteBlock.allocate(4);

    public ByteBlock checkBookId = ByteBlock.allocate(33);

    public ByteBlock containerId = ByteBlock.allocate(8);
    public int dataLength = 32;
    public ByteBlock data = ByteBlock.allocate(32);

    public long checkNumber;
    public long amount;
    public long counter;
    public long timeMs;

    public ByteBlock signature = ByteBlock.allocate(64);

    // all fields except the signature, in wire order
    private ByteBlock encodeBody() {
        ByteBlock block = ByteBlock.concat(new ByteBlock[]{header});
        block.append(checkBookId);
        block.append(containerId);
        // dataLength is written separately from data, so it must equal data's length for parse to
        // accept the result.
        block.appendByte(dataLength);
        block.append(data);
        block.appendLong(checkNumber);
        block.appendLong(amount);
        block.appendLong(counter);
        block.appendLong(timeMs);
        return block;
    }

    public ByteBlock encode() {
        return ByteBlock.concat(new ByteBlock[]{encodeBody(), signature});
    }

    public DCheck parse(ByteBlock data) {
        int pos = 0;
        header = data.slice(pos, 4);
        pos += 4;
        checkBookId = data.slice(pos, 33);
        pos += 33;
        containerId = data.slice(pos, 8);
        pos += 8;
        // The length byte at offset 45 is read before the size check because the expected size
        // depends on it. 46 fixed bytes, 0 or 32 data bytes, four longs and a 64-byte signature
        // give 142 or 174.
        dataLength = data.getByte(pos);
        // the data field is either absent or 32 bytes long
        Check.require((dataLength == 0 && data.length() == 142) ||
                (dataLength == 32 && data.length() == 174),
                "Wrong DCheck size.");
        pos += 1;
        // this.data is needed here because the parameter named data hides the field.
        this.data = data.slice(pos, dataLength);
        pos += dataLength;
        checkNumber = data.getLong(pos);
        pos += 8;
        amount = data.getLong(pos);
        pos += 8;
        counter = data.getLong(pos);
        pos += 8;
        timeMs = data.getLong(pos);
        pos += 8;
        signature = data.slice(pos, 64);
        return this;
    }

    public void sign(SignatureVerifier verifier) {
        ByteBlock hash = new HashComputer().compute(encodeBody());
        signature = verifier.sign(hash);
    }

    public boolean verify(SignatureVerifier verifier) {
        ByteBlock hash = new HashComputer().compute(encodeBody());
        return verifier.verify(hash, signature);
    }

    @Override
    public DCheck clone() {
        DCheck dCheck = new DCheck();
        // The copy goes through encode and parse, so clone fails the size check unless dataLength,
        // data and a 64-byte signature form a valid encoding.
        dCheck.parse(encode());
        return dCheck;
    }
}
