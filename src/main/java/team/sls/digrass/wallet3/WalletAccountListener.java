/*
 * Receives the result of the blocking account load that WalletFragment.syncWallet starts. On error
 * it swaps the progress view for the sync-error layout, and pull-to-refresh and the toolbar button
 * stay off. On success it unlocks the screen, starts a background refresh through reload and fills
 * the account info view.
 */
package team.sls.digrass.wallet3;

import android.view.View;

import app.crypto.Check;

import app.task.TaskRunner;

import team.sls.digrass.wallet.AccountInfo;

class WalletAccountListener implements TaskRunner.ResultCallback<AccountInfo> {
    final WalletFragment fragment;

    WalletAccountListener(WalletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Check error) {
        fragment.progressView.setVisibility(View.GONE);
        fragment.syncErrorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(AccountInfo accountInfo) {
        fragment.swipeRefresh.setEnabled(true);
        fragment.progressView.setVisibility(View.GONE);
        fragment.toolbar.setAdditionalButtonVisible(true);

        fragment.reload();
        fragment.accountInfoView.setDigrassAccount(accountInfo);
    }
}
