/*
 * Ends a top-up request from TopUpConfirmFragment. Failure stops loading and enables the button
 * for another try, and success pops back to the wallet screen.
 */
package team.sls.digrass.wallet2;

import app.crypto.Check;
import app.task.TaskRunner;

class TopUpCallback implements TaskRunner.ResultCallback<String> {

    final TopUpConfirmFragment owner;

    TopUpCallback(TopUpConfirmFragment f) {
        owner = f;
    }

    @Override
    public void onError(Check ch) {
        owner.confirmButton.setLoading(false);
        owner.confirmButton.setEnabled(true);
    }

    @Override
    public void onResult(String status) {
        owner.navigator.popToClass(EmvWalletFragment.class);
    }

}
