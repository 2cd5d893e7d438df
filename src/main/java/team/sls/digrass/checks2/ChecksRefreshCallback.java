/*
 * Handles the result of TerminalFragment's status refresh. Either outcome stops the
 * pull-to-refresh spinner, and only success reloads the checks so new statuses show.
 */
package team.sls.digrass.checks2;

import app.task.TaskRunner;
import app.crypto.Check;

class ChecksRefreshCallback implements TaskRunner.ResultCallback<Boolean> {
    final TerminalFragment fragment;

    ChecksRefreshCallback(TerminalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Check error) {
        fragment.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResult(Boolean result) {
        fragment.refreshLayout.setRefreshing(false);
        fragment.refreshView();
    }
}
