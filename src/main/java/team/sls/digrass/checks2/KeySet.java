package team.sls.digrass.checks2;

import app.crypto.ByteBlock;

/**
 * The terminal's keys: card flows use privateKey as session key and certificate as the validator
 * certificate.
 */
public class KeySet {
    public ByteBlock address, privateKey, certificate;

    public KeySet() {
    }

    public KeySet(ByteBlock address, ByteBlock privateKey, ByteBlock certificate) {
        this.address = address;
        this.privateKey = privateKey;
        this.certificate = certificate;
    }
}
