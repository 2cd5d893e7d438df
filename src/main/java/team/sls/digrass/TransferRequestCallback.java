/*
 * Continues handleTransferRequest once the receiving account is found. It stores the account on
 * the wallet controller and opens the amount screen or the confirmation screen. A lookup error, or
 * any throw while navigating, goes back one screen instead.
 */
package team.sls.digrass;

import app.crypto.Check;

import app.task.TaskRunner;

import team.sls.digrass.transfer.TransferAmountFragment;
import team.sls.digrass.transfer.TransferConfirmFragment;
import team.sls.digrass.transfer.TransferRequest;
import team.sls.digrass.wallet.AccountInfo;

class TransferRequestCallback implements TaskRunner.ResultCallback<AccountInfo> {
    final ActivityMain activity;
    final TransferRequest request;

    TransferRequestCallback(ActivityMain activity, TransferRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void onResult(AccountInfo data) {
        try {
            // With amount 0 the amount screen opens. Otherwise the request is kept as
            // pendingTransfer and confirmation opens directly.
            if (request.amount == 0) {
                // receiverAccount is set in both branches. Only the confirm path also stores the
                // request, so on the amount path pendingTransfer keeps whatever value it had.
                activity.walletController.receiverAccount = data;
                activity.navigator.addScreen(TransferAmountFragment.class);
            } else {
                activity.walletController.receiverAccount = data;
                activity.walletController.pendingTransfer = request;
                activity.navigator.addScreen(TransferConfirmFragment.class);
            }
        } catch (Throwable e) {
            activity.navigator.goBack();
        }
    }

    @Override
    public void onError(Check error) {
        activity.navigator.goBack();
    }
}
