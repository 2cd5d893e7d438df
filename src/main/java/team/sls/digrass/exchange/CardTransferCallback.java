/*
 * Ends the exchange-to-card request on the confirm screen: either outcome stops the button's
 * loading state, and only success opens the transfer receipt.
 */
package team.sls.digrass.exchange;

import app.crypto.Check;

import app.task.TaskRunner;

class CardTransferCallback implements TaskRunner.ResultCallback<String> {

	final CardTransferConfirmFragment fragment;

	CardTransferCallback(CardTransferConfirmFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onError(Check error) {
		fragment.transferButton.setLoading(false);
	}

	@Override
	public void onResult(String result) {
		fragment.transferButton.setLoading(false);
		fragment.navigator.addScreen(TransferReceiptFragment.class);
	}

}
