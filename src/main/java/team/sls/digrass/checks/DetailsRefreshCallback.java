/*
 * Ends the owning fragment's refresh spinner when a refresh task finishes, whether it failed or
 * succeeded. On a true result, it also switches the fragment to its cashed display.
 */
package team.sls.digrass.checks;

import app.task.TaskRunner;
import app.crypto.Check;

class DetailsRefreshCallback implements TaskRunner.ResultCallback<Boolean> {
    final CheckDetailsFragment owner;

    DetailsRefreshCallback(CheckDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Check error) {
        owner.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResult(Boolean result) {
        owner.refreshLayout.setRefreshing(false);
        if (result) {
            owner.showCashed();
        }
    }
}
