/*
 * Ends the account info check that CreateEmvWalletFragment.verifyBank starts. An error puts the
 * creation screen back in its bank choice state, and success moves on to the wallet screen.
 */
package team.sls.digrass.wallet2;

import app.crypto.Check;
import app.task.TaskRunner;

import team.sls.digrass.wallet.AccountInfo;

class BankCheckCallback implements TaskRunner.ResultCallback<AccountInfo> {

    final CreateEmvWalletFragment owner;

    BankCheckCallback(CreateEmvWalletFragment f) {
        owner = f;
    }

    @Override
    public void onError(Check ch) {
        // Stops the button's loading state, enables it again and sets the bank choice hint.
        owner.showChooseBank();
    }

    @Override
    public void onResult(AccountInfo info) {
        // only switch screens while the creation screen is still shown
        if (owner.navigator.currentFragment() instanceof CreateEmvWalletFragment) {
            owner.navigator.replaceScreen(EmvWalletFragment.class);
        }
    }

}
