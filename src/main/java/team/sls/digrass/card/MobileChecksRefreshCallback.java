package team.sls.digrass.card;

import app.crypto.Check;

import app.task.TaskRunner;

/**
 * Ends the pull-to-refresh spinner from refreshStatuses on both success and error; only success
 * redraws the list.
 */
class MobileChecksRefreshCallback implements TaskRunner.ResultCallback<Boolean> {
    final MobileCheckCardFragment fragment;

    MobileChecksRefreshCallback(MobileCheckCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Boolean result) {
        fragment.refreshLayout.setRefreshing(false);
        fragment.showChecks();
    }

    @Override
    public void onError(Check error) {
        fragment.refreshLayout.setRefreshing(false);
    }
}
