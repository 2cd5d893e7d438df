package team.sls.digrass.storage;

import app.crypto.ByteBlock;

import team.sls.digrass.notification.NotificationItem;

/**
 * hasUpdates maps to the item's selected flag in both directions.
 */
class NotificationEntry
{
    public String walletAddress = "";

    public boolean hasUpdates;

    public NotificationEntry()
    {
    }

    public NotificationItem toProto()
    {
        NotificationItem item = new NotificationItem();
        item.wallet = ByteBlock.fromHex(walletAddress);
        item.selected = hasUpdates;
        return item;
    }

    public NotificationEntry fromProto(NotificationItem proto)
    {
        walletAddress = proto.wallet.toHex();
        hasUpdates = proto.selected;
        return this;
    }
}
