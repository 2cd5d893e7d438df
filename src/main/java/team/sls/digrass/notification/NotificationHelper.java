/*
 * Posts and cancels one notification per wallet. Each is keyed by the hash code of the wallet
 * address's hex string, which serves both as the notification id and as the PendingIntent request
 * code. Because of this, posting again for the same wallet replaces both the notification and its
 * intent extras. Tapping the notification opens ActivityMain with the hex address under
 * "walletAddress". On API 26 and above each post re-creates a channel and uses the platform
 * builder; older versions build through NotificationCompat.
 */
package team.sls.digrass.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import java.text.MessageFormat;

import app.ledger.LedgerClient;
import app.crypto.ByteBlock;
import team.sls.digrass.ActivityMain;
import team.sls.digrass.R;

public class NotificationHelper {

    /**
     * If the system returns no manager, showNotification does nothing.
     */
    private NotificationManager notificationManager;

    private Context context;

    public NotificationHelper(final Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * @param walletAddress address of the wallet whose notification is cancelled
     */
    public void cancelNotification(ByteBlock walletAddress) {
        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification n: notifications) {
            // The id is computed exactly as showNotification computes it, so only the notification
            // posted for this address matches.
            if (n.getId() == walletAddress.toHex().hashCode()) {
                notificationManager.cancel(n.getId());
                // The loop stops at the first match, and cancel(id) removes the notification
                // posted under that id.
                break;
            }
        }
    }

    public void showNotification(LedgerClient wallet) {
        // A missing manager or a null wallet makes this a silent no-op.
        if (this.notificationManager != null && wallet != null) {
            // the notification id is the hash code of the encoded address
            String  address = wallet.address.toHex();
            // One hash is reused as the notify id and the PendingIntent request code, so each
            // wallet gets its own slot and its own intent.
            int     hash    = address.hashCode();
            // create the title from the message template
            String  title   = MessageFormat.format(
                    context.getString(R.string.notificationMessage),
                    wallet.label, wallet.memo
            );
            // the notification text
            String  desc    = context.getString(R.string.notificationContent);
            // the large icon
            Bitmap  logo    = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.logo,
                    new BitmapFactory.Options()
            );
            // start the main activity and pass the wallet address
            Intent intent   = new Intent(context, ActivityMain.class);
            intent.putExtra("walletAddress", address);
            // With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code keeps
            // its identity but takes this intent's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, hash, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // create notification channel when on api greater 25
                String CHANNEL_ID = "digrass_channel";
                NotificationChannel channel = new NotificationChannel(
                        CHANNEL_ID, context.getString(R.string.notificationChannel),
                        NotificationManager.IMPORTANCE_HIGH
                );
                channel.setDescription(context.getString(R.string.notificationChannelInfo));
                channel.setShowBadge(false);
                // Creating a channel whose id already exists does not add a second channel, so
                // calling this on every post is harmless.
                this.notificationManager.createNotificationChannel(channel);

                notification = new Notification.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.logo_for_notification)
                        .setLargeIcon(logo)
                        .setContentTitle(title)
                        .setContentText(desc)
                        .setAutoCancel(true)
                        .setStyle(new Notification.BigTextStyle().bigText(desc))
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Notification.PRIORITY_MAX)
                        .build();
            } else {
                // use the compat implementation
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
                builder.setSmallIcon(R.drawable.logo_for_notification);
                builder.setLargeIcon(logo);
                builder.setContentTitle(title);
                builder.setContentText(desc);
                builder.setAutoCancel(true);
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(desc);
                builder.setStyle(style);
                builder.setContentIntent(pendingIntent);
                builder.setDefaults(Notification.DEFAULT_ALL);
                // Below API 26 there are no channels, and this priority is what marks the
                // notification as urgent.
                builder.setPriority(Notification.PRIORITY_MAX);
                notification = builder.build();
            }

            // Notifying again with the same hash replaces the wallet's earlier notification
            // instead of adding another.
            this.notificationManager.notify(hash, notification);
        }
    }
}
