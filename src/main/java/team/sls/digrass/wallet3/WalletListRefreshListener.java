/*
 * Passes the result of WalletListFragment's full wallet sync back to it. Success stops the spinner
 * and rebuilds the list, and failure only stops the spinner.
 */
package team.sls.digrass.wallet3;

import app.crypto.Check;

import app.task.TaskRunner;

class WalletListRefreshListener implements TaskRunner.ResultCallback<String> {
    final WalletListFragment fragment;

    WalletListRefreshListener(WalletListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String result) {
        fragment.onSyncSuccess();
    }

    @Override
    public void onError(Check error) {
        fragment.onSyncFailure();
    }
}
