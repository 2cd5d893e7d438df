/*
 * Ends the top-up request on TopUpWithCardFragment: both outcomes stop the button's loading state,
 * and only success opens ExchangeToWalletSuccessFragment.
 */
package team.sls.digrass.exchange;

import app.crypto.Check;

import app.task.TaskRunner;

class TopUpCallback implements TaskRunner.ResultCallback<String> {

	final TopUpWithCardFragment fragment;

	TopUpCallback(TopUpWithCardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onError(Check error) {
		fragment.transferButton.setLoading(false);
	}

	@Override
	public void onResult(String result) {
		fragment.transferButton.setLoading(false);
		fragment.navigator.addScreen(ExchangeToWalletSuccessFragment.class);
	}

}
