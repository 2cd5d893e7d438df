package team.sls.digrass.notification;

import app.crypto.ByteBlock;

/**
 * a wallet and whether it is selected
 */
public class NotificationItem {
    public ByteBlock wallet;
    public boolean selected;

    /**
     * Leaves wallet null and selected false.
     */
    public NotificationItem() {

    }

    public NotificationItem(ByteBlock wallet, boolean selected) {
        this.wallet = wallet;
        this.selected = selected;
    }
}
