/*
 * Runnable behind ActivityMain's periodic wallet sync. Each run starts a sync of all wallets, and
 * WalletSyncCallback posts the next run.
 */
package team.sls.digrass;

class SyncPoller implements Runnable {
    final ActivityMain activity;

    SyncPoller(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Until walletController is initialized, waits another requestTimeout without requesting.
        if (!activity.walletController.initialized) {
            // Reposts activity.syncRunnable, the same instance that onPause removes.
            activity.handler.postDelayed(activity.syncRunnable, activity.app.requestTimeout);
            return;
        }

        activity.walletController.syncAllWallets(new WalletSyncCallback(this));
    }
}
