/*
 * Handles the result of the phone lookup started by PhoneTransferFragment. On failure it
 * re-enables the next button and stops its spinner. On success it stores the found account as the
 * receiver and opens the amount screen.
 */
package team.sls.digrass.transfer;

import app.crypto.Check;

import app.task.TaskRunner;

import team.sls.digrass.wallet.AccountInfo;

class PhoneLookupCallback implements TaskRunner.ResultCallback<AccountInfo> {

    final PhoneTransferFragment fragment;

    PhoneLookupCallback(PhoneTransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Check e) {
        fragment.nextButton.setEnabled(true);
        fragment.nextButton.setLoading(false);
    }

    @Override
    public void onResult(AccountInfo result) {
        fragment.walletController.receiverAccount = result;
        fragment.navigator.addScreen(TransferAmountFragment.class);
    }
}
