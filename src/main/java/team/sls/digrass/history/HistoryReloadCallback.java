package team.sls.digrass.history;

import app.task.TaskRunner;

import app.crypto.Check;

class HistoryReloadCallback implements TaskRunner.ResultCallback<Boolean> {

    final HistoryFragment fragment;

    HistoryReloadCallback(final HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Boolean added) {
        // The list is redrawn from stored history whether or not the load added entries.
        fragment.swipeRefreshLayout.setRefreshing(false);
        fragment.showHistory();

        // The result is unboxed here, so a null result would throw. Notification and change events
        // fire only when new entries arrived.
        if (added) {
            fragment.walletController.setHistoryNotification(fragment.wallet.address, false);

            fragment.walletController.cancelNotification(fragment.wallet.address);
        }
    }

    @Override
    public void onError(Check error) {
        fragment.swipeRefreshLayout.setRefreshing(false);
    }

}
