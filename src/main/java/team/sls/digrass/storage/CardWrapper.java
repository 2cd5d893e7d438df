/*
 * Mutable holder for one card that converts to and from LedgerClient: walletAddress goes through
 * hex, phone maps to memo, label is copied across and state maps to privateKey bytes. fromProto
 * overwrites every field and returns this.
 */
package team.sls.digrass.storage;

import app.crypto.ByteBlock;
import app.ledger.LedgerClient;

class CardWrapper {
    public String phone;
    public String label;
    public byte[] state;
    public String walletAddress;

    public CardWrapper() {
        this.walletAddress = "";
    }

    public LedgerClient toProto() {
        final LedgerClient client = new LedgerClient();
        client.address = ByteBlock.fromHex(this.walletAddress);
        client.memo = this.phone;
        client.label = this.label;
        client.privateKey = ByteBlock.wrap(this.state);
        return client;
    }

    /**
     * Throws NullPointerException when client.address or client.privateKey is null, because each
     * is dereferenced before any check.
     */
    public CardWrapper fromProto(final LedgerClient client) {
        this.walletAddress = client.address.toHex();
        this.phone = client.memo;
        this.label = client.label;
        this.state = client.privateKey.toByteArray();
        return this;
    }
}
