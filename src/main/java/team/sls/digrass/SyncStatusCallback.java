/*
 * Result handler for a SystemInfo task run for SyncFragment. Success hides the activity's offline
 * banner and lets SyncFragment move on. Failure hides its progress view and shows its error
 * layout.
 */
package team.sls.digrass;

import android.view.View;

import app.crypto.Check;

import app.task.TaskRunner;

import team.sls.digrass.wallet.SystemInfo;

class SyncStatusCallback implements TaskRunner.ResultCallback<SystemInfo> {
    final SyncFragment syncFragment;

    SyncStatusCallback(SyncFragment syncFragment) {
        this.syncFragment = syncFragment;
    }

    @Override
    public void onResult(SystemInfo config) {
        // The banner is cleared before navigating, so the next screen starts without it.
        syncFragment.activity.setSyncErrorVisible(false);
        syncFragment.navigateAfterSync();
    }

    @Override
    public void onError(Check error) {
        syncFragment.progressView.setVisibility(View.GONE);
        syncFragment.syncErrorLayout.setVisibility(View.VISIBLE);
    }
}
