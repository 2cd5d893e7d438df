/*
 * Ends one SyncPoller run. It reports success or failure to the current screen through
 * updateSyncState, then schedules the next run.
 */
package team.sls.digrass;

import app.crypto.Check;

import app.task.TaskRunner;

class WalletSyncCallback implements TaskRunner.ResultCallback<String> {
    final SyncPoller poller;

    WalletSyncCallback(SyncPoller syncPoller) {
        this.poller = syncPoller;
    }

    @Override
    public void onResult(String data) {
        poller.activity.updateSyncState(true);
        // Both outcomes reschedule after requestTimeout, so polling continues through failures
        // until onPause removes syncRunnable.
        poller.activity.handler.postDelayed(poller.activity.syncRunnable, poller.activity.app.requestTimeout);
    }

    @Override
    public void onError(Check error) {
        poller.activity.updateSyncState(false);
        poller.activity.handler.postDelayed(poller.activity.syncRunnable, poller.activity.app.requestTimeout);
    }
}
