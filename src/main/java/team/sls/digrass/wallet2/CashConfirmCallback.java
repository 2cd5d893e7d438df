/*
 * Ends a cash-out request from CashFromEmvWalletConfirmFragment. Failure stops the loading state
 * and enables the confirm button again for another try, and success pops back to the wallet
 * screen.
 */
package team.sls.digrass.wallet2;

import app.crypto.Check;
import app.task.TaskRunner;

class CashConfirmCallback implements TaskRunner.ResultCallback<String> {

    final CashFromEmvWalletConfirmFragment owner;

    CashConfirmCallback(CashFromEmvWalletConfirmFragment f) {
        owner = f;
    }

    @Override
    public void onError(Check ch) {
        owner.confirmButton.setEnabled(true);
        owner.confirmButton.setLoading(false);
    }

    @Override
    public void onResult(String status) {
        owner.navigator.popToClass(EmvWalletFragment.class);
    }

}
