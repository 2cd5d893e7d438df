/*
 * Declares reading, inserting and deleting notification rows keyed by wallet address.
 */
package team.sls.digrass.storage;

import java.util.List;

interface NotificationDao
{
    List<NotificationEntry> getAllNotifications();

    NotificationEntry getNotification(String address);

    long insertNotification(NotificationEntry item);

    void deleteNotification(String address);
}
