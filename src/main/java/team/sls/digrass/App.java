/*
 * Application object created once per process. Its onCreate opens wallet storage and preferences,
 * loads the saved config and builds the shard router from it. Activities and services cast
 * getApplication() to reach these fields, the current wallet, and processApdu, which the emulation
 * service calls for every command.
 */
package team.sls.digrass;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.crypto.ByteBlock;
import platform.core.ItemList;
import platform.core.data.ParamMap;

import app.ledger.LedgerClient;
import app.ledger.ShardRouter;
import app.ixbevio.ApduResponse;

import team.sls.digrass.storage.BackupManager;
import team.sls.digrass.storage.PreferencesStore;
import team.sls.digrass.wallet.SystemInfo;

/**
 * Holds process-wide state: config, shard router, stored wallets and the current wallet.
 */
public class App extends Application {
    /**
     * Built in initApiClient. persistState saves its state, and initApiClient restores that state
     * on the next start.
     */
    public ShardRouter apiClient;
    public SystemInfo config;
    public PreferencesStore prefStorage;
    /**
     * Milliseconds. It is used as the wallet sync polling interval, 30 s by default.
     */
    public long requestTimeout = 30000;
    /**
     * Null until assigned elsewhere. While it is null, processApdu answers with an error response.
     */
    public CardEmulationManager apduHandler;
    public BackupManager cardStorage;
    private LedgerClient currentWallet;// текущее соединение с аккаунтом в сети

    /**
     * No stored config leaves config null. A stored config that fails to parse also ends as null
     * rather than half-filled.
     */
    private void loadConfig() {
        String config = prefStorage.getAdminInfo();
        if (config == null) return;
        this.config = new SystemInfo();
        try {
            ParamMap map = new ParamMap(config);
            this.config.loadFields(map);
        } catch (Throwable e) {
            this.config = null;
        }
    }

    private void initApiClient() {// конфигурация сервиса
        ItemList<String> locations = new ItemList<>();
        // Shard URLs from a loaded config take priority; otherwise the four built-in hosts are
        // used. This is why loadConfig must run first.
        if (config != null && !config.shardUrls.isEmpty()) {// если получили в конфиг серверов, берем
            locations.addAll(config.shardUrls);
        } else {
            locations.add("https://node1.service.example/Shard");
            locations.add("https://node2.service.example/Shard");
            locations.add("https://node3.service.example/Shard");
            locations.add("https://node4.service.example/Shard");
        }
        apiClient = new ShardRouter(locations);
        String serialization = prefStorage.getWalletService();
        // Any saved router state is then applied over the fresh router. Saved state that fails to
        // load is ignored, and the fresh router is kept.
        if (serialization == null) return;
        try {
            ParamMap map = new ParamMap(serialization);
            apiClient.loadFromConfig(map);
        } catch (Throwable ignored) { }
    }

    public LedgerClient getCurrentWallet() {
        return currentWallet;
    }

    public void setCurrentWallet(LedgerClient wallet) {
        // A null wallet clears the current wallet. Otherwise its public key query starts at once
        // against the current host.
        currentWallet = wallet;
        if (currentWallet != null) currentWallet.queryPublicKey(apiClient.getEndpoint());
    }

    /**
     * Keeps the in-memory config and the stored copy in step. loadConfig reads that copy on the
     * next start.
     */
    public void setConfig(SystemInfo info) {
        this.config = info;
        prefStorage.setAdminInfo(info);
    }

    public byte[] processApdu(byte[] receivedApdu) {
        if (apduHandler == null) {// если у нас нет назначенного приложения
           ByteBlock err = ByteBlock.empty();
           err.appendString("Mobile card is not set");
           return new ApduResponse(err, 0x6900).encode().toByteArray();
        }
        // The handler's reply bytes are returned as they are.
        return apduHandler.transceive(receivedApdu);
    }

    /**
     * Any throw, including one from an unset apduHandler, is swallowed, so the caller's finally
     * block cannot fail.
     */
    public void finishApdu() {// перезапуск таймаута
        try {
            apduHandler.startTimeout();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Writes the router state that initApiClient restores on the next start.
     */
    public void persistState() {
        prefStorage.setWalletService(apiClient.saveToConfig().toString());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cardStorage = new BackupManager(this.getApplicationContext());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefStorage = new PreferencesStore(preferences);
        // loadConfig must run before initApiClient, which reads config for its host list.
        loadConfig();
        initApiClient();
    }
}
