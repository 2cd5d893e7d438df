/*
 * Chains a successful wallet refresh into HistoryFragment.fetchHistory so history reloads after
 * the update; on error it only stops the spinner.
 */
package team.sls.digrass.history;

import app.task.TaskRunner;

import app.crypto.Check;

class HistoryRefreshCallback implements TaskRunner.ResultCallback<String> {

    final HistoryFragment fragment;

    HistoryRefreshCallback(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String data) {
        fragment.fetchHistory();
    }

    @Override
    public void onError(Check error) {
        fragment.swipeRefreshLayout.setRefreshing(false);
    }
}
