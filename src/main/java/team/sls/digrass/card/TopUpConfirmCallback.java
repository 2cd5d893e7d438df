/*
 * Ends a top-up started by TopUpConfirmFragment: success leaves the screen, and an error restores
 * the button so the user can try again.
 */
package team.sls.digrass.card;

import app.crypto.Check;

import app.task.TaskRunner;

class TopUpConfirmCallback implements TaskRunner.ResultCallback<String> {
    final TopUpConfirmFragment fragment;

    TopUpConfirmCallback(TopUpConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String result) {
        fragment.navigator.goBack();
    }

    @Override
    public void onError(Check error) {
        fragment.topUpButton.setLoading(false);
        fragment.topUpButton.setEnabled(true);
    }
}
