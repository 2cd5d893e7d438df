package team.sls.digrass.history;

import android.view.View;

import app.task.TaskRunner;

import app.crypto.Check;

import team.sls.digrass.transfer.TransferAmountFragment;
import team.sls.digrass.wallet.AccountInfo;

/**
 * Result of the account lookup started by the repeat or transfer-back button.
 */
class HistoryDetailCallback implements TaskRunner.ResultCallback<AccountInfo> {

    final HistoryDetailFragment fragment;

    HistoryDetailCallback(HistoryDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(AccountInfo data) {
        // The account info is set on the wallet controller before the transfer screen opens.
        fragment.walletController.receiverAccount = data;
        fragment.navigator.addScreen(TransferAmountFragment.class);
    }

    @Override
    public void onError(Check error) {
        // Reverses startTransferTo's swap so the user can try again.
        fragment.repeatPaymentButton.setVisibility(View.VISIBLE);
        fragment.progressBarView.setVisibility(View.GONE);
    }
}
