package team.sls.digrass.history;

import app.task.TaskRunner;

import app.crypto.Check;

class HistoryReloadCallback implements TaskRunner.ResultCallback<Boolean> {

    final HistoryFragment fragment;

    HistoryReloadCallback(final HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Boolean loaded) {
        // The list is redrawn from stored history whether or not the load added entries.
        fragment.swipeRefreshLayout.setRefreshing(false);
        fragment.showHistory();

        // The result is unboxed here, so a null result would throw. Only a wallet flagged as having
        // updates had its history loaded; its flag is cleared and its notification cancelled.
        if (loaded) {
            fragment.walletController.setHistoryNotification(fragment.wallet.address, false);

            fragment.walletController.cancelNotification(fragment.wallet.address);
        }
    }

    @Override
    public void onError(Check error) {
        fragment.swipeRefreshLayout.setRefreshing(false);
    }

}
