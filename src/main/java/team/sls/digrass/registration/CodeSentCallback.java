/*
 * Receives the outcome of the OTP request started by RegisterPhoneFragment. On error it stops the
 * loading state and re-enables the controls that the click handler disabled. On success it opens
 * RegisterOtpFragment.
 */
package team.sls.digrass.registration;

import app.task.TaskRunner;
import app.crypto.Check;

class CodeSentCallback implements TaskRunner.ResultCallback<String> {

    final RegisterPhoneFragment owner;

    CodeSentCallback(RegisterPhoneFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Check error) {
        // stop loading animation and enable the views again
        this.owner.nextButton.setLoading(false);
        this.owner.phoneNumberField.setEnabled(true);
        this.owner.nextButton.setEnabled(true);
    }

    @Override
    public void onResult(String status) {

        this.owner.navigator.addScreen(RegisterOtpFragment.class);
    }
}
