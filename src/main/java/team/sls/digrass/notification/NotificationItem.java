package team.sls.digrass.notification;

import app.crypto.ByteBlock;

/**
 * a wallet address and whether its history has updates
 */
public class NotificationItem {
    public ByteBlock walletAddress;
    public boolean hasUpdates;

    /**
     * Leaves walletAddress null and hasUpdates false.
     */
    public NotificationItem() {

    }

    public NotificationItem(ByteBlock walletAddress, boolean hasUpdates) {
        this.walletAddress = walletAddress;
        this.hasUpdates = hasUpdates;
    }
}
