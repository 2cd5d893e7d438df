package team.sls.digrass.registration;

import app.ledger.LedgerClient;
import app.task.TaskRunner;
import app.crypto.Check;

/**
 * Handles the result of registering with a four-character code from the phone field. On success
 * the new client becomes the active wallet.
 */
class RegisterCallback implements TaskRunner.ResultCallback<LedgerClient> {
    final RegisterPhoneFragment owner;

    RegisterCallback(RegisterPhoneFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Check error) {
        // stop loading animation and enable the views again
        this.owner.nextButton.setLoading(false);
        this.owner.phoneNumberField.setEnabled(true);
        // The click handler disabled both views. They are re-enabled here so the user can try
        // again.
        this.owner.nextButton.setEnabled(true);
    }

    @Override
    public void onResult(LedgerClient ledgerClient) {
        // set the ledger client as the new active client
        this.owner.activity.switchWallet(ledgerClient);
    }
}
