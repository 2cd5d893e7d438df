/*
 * Passes the outcome of WalletFragment.reload back to it and ignores the String result. Success
 * updates the balance and toolbar, and failure only stops the spinner.
 */
package team.sls.digrass.wallet3;

import app.crypto.Check;

import app.task.TaskRunner;

class WalletRefreshListener implements TaskRunner.ResultCallback<String> {
    final WalletFragment fragment;

    WalletRefreshListener(WalletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Check error) {
        fragment.onSyncFailure();
    }

    @Override
    public void onResult(String result) {
        fragment.onSyncSuccess();
    }
}
