package team.sls.digrass.registration;

import android.view.View;

import app.ledger.LedgerClient;
import app.task.TaskRunner;
import app.crypto.Check;

/**
 * Handles the result of registering with the code entered in the otp view.
 */
class OtpVerifyCallback implements TaskRunner.ResultCallback<LedgerClient> {

    final RegisterOtpFragment owner;

    OtpVerifyCallback(RegisterOtpFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Check check) {
        // show the otp view again
        this.owner.progressBar.setVisibility(View.INVISIBLE);
        // Shows the otp view again so the code can be re-entered. The error itself is not
        // displayed.
        this.owner.otpView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(LedgerClient ledgerClient) {
        // set the ledger client as the new active client
        this.owner.activity.switchWallet(ledgerClient);
    }
}
