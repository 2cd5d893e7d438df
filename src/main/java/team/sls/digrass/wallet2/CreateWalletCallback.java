package team.sls.digrass.wallet2;

import app.crypto.Check;
import app.task.TaskRunner;

/**
 * Error falls back to choosing a bank. Success goes on to verify the bank, and the status string
 * is ignored.
 */
class CreateWalletCallback implements TaskRunner.ResultCallback<String> {

    final CreateEmvWalletFragment owner;

    CreateWalletCallback(CreateEmvWalletFragment f) {
        owner = f;
    }

    @Override
    public void onError(Check ch) {
        owner.showChooseBank();
    }

    @Override
    public void onResult(String status) {
        owner.verifyBank();
    }

}
