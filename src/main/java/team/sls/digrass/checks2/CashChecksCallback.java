/*
 * Handles the result of cashing checks started from TerminalFragment. Both outcomes end the
 * button's loading state and enable it again, and only success reloads the check list.
 */
package team.sls.digrass.checks2;

import app.task.TaskRunner;
import app.crypto.Check;

class CashChecksCallback implements TaskRunner.ResultCallback<String> {
    final TerminalFragment fragment;

    CashChecksCallback(TerminalFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Error leaves the list as it was.
     */
    @Override
    public void onError(Check error) {
        fragment.cashButton.setLoading(false);
        fragment.cashButton.setEnabled(true);
    }

    @Override
    public void onResult(String result) {
        fragment.cashButton.setLoading(false);
        fragment.cashButton.setEnabled(true);
        fragment.refreshView();
    }
}
