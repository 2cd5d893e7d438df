package team.sls.digrass.checks2;

import app.crypto.ByteBlock;

/**
 * Card flows use readerKey as session key and cardKey as certificate.
 */
public class KeySet {
    public ByteBlock ownerKey, readerKey, cardKey;

    public KeySet() {
    }

    public KeySet(ByteBlock ownerKey, ByteBlock readerKey, ByteBlock cardKey) {
        this.ownerKey = ownerKey;
        this.readerKey = readerKey;
        this.cardKey = cardKey;
    }
}
