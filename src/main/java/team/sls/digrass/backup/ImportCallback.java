/*
 * Handles the decryption result for ImportBackupFragment. Any failure clears the password button
 * spinner and reports a wrong password, leaving the password step on screen. Success hides the
 * keyboard, swaps the password group for the wallet list and import button, and hands the
 * decrypted wallets to showWallets.
 */
package team.sls.digrass.backup;

import android.view.View;

import java.util.List;

import app.ledger.LedgerClient;
import app.task.TaskRunner;
import app.crypto.Check;
import team.sls.digrass.ColorSnackbar;
import team.sls.digrass.R;

class ImportCallback implements TaskRunner.ResultCallback<List<LedgerClient>> {
    final ImportBackupFragment owner;

    ImportCallback(ImportBackupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Check check) {
        owner.passwordButton.setLoading(false);
        ColorSnackbar.showMessage(owner.activity, owner.activity.getString(R.string.errorWrongPassword));
    }

    @Override
    public void onResult(List<LedgerClient> result) {
        owner.activity.hideKeyboard();
        owner.passwordButton.setLoading(false);
        owner.passwordGroup.setVisibility(View.GONE);
        owner.importButton.setVisibility(View.VISIBLE);
        owner.walletList.setVisibility(View.VISIBLE);
        owner.showWallets(result);
    }
}
