/*
 * Keeps a few settings in SharedPreferences: the wallet service, a server host and port, an admin
 * info record and a show-notifications flag. Each setter writes through edit().apply(), which
 * updates the in-memory values at once and saves to disk in the background, so a getter called
 * right afterwards already sees the new value. The getters fall back to null for the wallet
 * service and admin info, an empty host, port 0, and true for notifications.
 */
package team.sls.digrass.storage;

import android.content.SharedPreferences;

import team.sls.digrass.wallet.SystemInfo;

public class PreferencesStore
{
    private SharedPreferences preferences;

    public PreferencesStore(SharedPreferences prefs)
    {
        preferences = prefs;
    }

    private static final String WALLET_SERVICE_PREF = "WALLET_SERVICE_PREF";
    private static final String ADMIN_INFO_PREF = "ADMIN_INFO_PREF";

    private static final String VR_SERVER_HOST_PREF = "VR_SERVER_HOST_PREF";
    private static final String VR_SERVER_PORT_PREF = "VR_SERVER_PORT_PREF";
    private static final String SHOW_NOTIFICATIONS_PREF = "SHOW_NOTIFICATIONS_PREF";

    public void setWalletService(String service)
    {
        preferences.edit().putString(WALLET_SERVICE_PREF, service).apply();
    }

    public String getWalletService()
    {
        return preferences.getString(WALLET_SERVICE_PREF, null);
    }

    public void setVrServer(String host, int port)
    {
        // Host and port go through one editor, so both are applied together.
        preferences.edit().putString(VR_SERVER_HOST_PREF, host).putInt(VR_SERVER_PORT_PREF, port).apply();
    }

    public String getVrServerHost()
    {
        return preferences.getString(VR_SERVER_HOST_PREF, "");
    }

    public int getVrServerPort()
    {
        return preferences.getInt(VR_SERVER_PORT_PREF, 0);
    }

    public void setAdminInfo(SystemInfo adminInfo)
    {
        // Admin info is stored as the record's string form, and getAdminInfo returns that raw
        // string, not a SystemInfo.
        preferences.edit().putString(ADMIN_INFO_PREF, adminInfo.toRecord().toString()).apply();
    }

    public String getAdminInfo()
    {
        return preferences.getString(ADMIN_INFO_PREF, null);
    }

    public void setShowNotifications(boolean show)
    {
        preferences.edit().putBoolean(SHOW_NOTIFICATIONS_PREF, show).apply();
    }

    public boolean isShowNotifications()
    {
        return preferences.getBoolean(SHOW_NOTIFICATIONS_PREF, true);
    }
}
