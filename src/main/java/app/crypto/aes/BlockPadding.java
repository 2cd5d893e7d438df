package app.crypto.aes;

import app.crypto.ByteBlock;
import app.crypto.Check;

/** Adds and removes a padding in place. */
public class BlockPadding {

    /** Pads msg to a multiple of blockSize; BLOCK always adds 80 and then zeros. */
    public static void pad(ByteBlock msg, int blockSize, Padding padding) {
        if (padding != Padding.BLOCK)
            return;
        msg.appendByte(0x80);
        while (msg.length() % blockSize != 0)
            msg.appendByte(0);
    }

    /** Removes a BLOCK padding: the trailing zeros and the 80 before them, within the last block. */
    public static void unpad(ByteBlock msg, int blockSize, Padding padding) {
        if (padding != Padding.BLOCK)
            return;
        int i = msg.length() - 1;
        while (i >= 0 && msg.getByte(i) == 0 && msg.length() - i < blockSize)
            i--;
        Check.require(i >= 0 && msg.getUnsigned(i) == 0x80, "Wrong padding");
        msg.setLength(i);
    }
}
