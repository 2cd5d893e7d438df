package team.sls.digrass;

class SyncPoller implements Runnable {
    final ActivityMain activity;

    SyncPoller(ActivityMain listener) {
        this.activity = listener;
    }

    @Override
    public void run() {
        // Until intentHandler is initialized, waits another requestTimeout without requesting.
        if (!activity.intentHandler.initialized) {
            activity.handler.postDelayed(activity.syncRunnable, activity.app.requestTimeout);
            return;
        }

        activity.intentHandler.syncAllWallets(new WalletSyncCallback(this));
    }
}
