/*
 * Ends the status refresh that CheckCardReadFragment starts, and stops the pull-to-refresh spinner
 * on both outcomes.
 */
package team.sls.digrass.checkcard;


import app.task.TaskRunner;

import java.util.List;

import team.sls.digrass.checks.Check;

class CardChecksRefreshCallback implements TaskRunner.ResultCallback<List<Check>> {
    final CheckCardReadFragment fragment;

    CardChecksRefreshCallback(CheckCardReadFragment fragment) {this.fragment = fragment;}

    @Override
    public void onError(app.crypto.Check error) {
        fragment.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResult(List<Check> checks) {
        fragment.refreshLayout.setRefreshing(false);
        // On success the fragment's list is replaced wholesale by the returned checks and then
        // given to the adapter. On error the old list is left as it was.
        fragment.checks.clear();
        fragment.checks.addAll(checks);
        fragment.checksAdapter.setChecks(fragment.checks);
    }
}
