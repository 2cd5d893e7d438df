/*
 * Receives the outcome of a payment started on TransferConfirmFragment. A failure stops the
 * spinner on the confirm button and turns the button back on. A success opens the receipt screen.
 */
package team.sls.digrass.transfer;

import app.crypto.Check;

import app.task.TaskRunner;

class ConfirmTransferCallback implements TaskRunner.ResultCallback<String> {

    final TransferConfirmFragment fragment;

    ConfirmTransferCallback(TransferConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Check e) {
        fragment.confirmButton.setLoading(false);
        fragment.confirmButton.setEnabled(true);
    }

    @Override
    public void onResult(String result) {
        fragment.navigator.addScreen(ReceiptFragment.class);
    }
}
