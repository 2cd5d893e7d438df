/*
 * First step of the top-up-to-wallet flow. On Next it records the session wallet's label as
 * walletPhone and the entered amount in topUpRequest, then opens TopUpWithCardFragment, where the
 * card is given.
 */
package team.sls.digrass.exchange;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ledger.LedgerClient;

import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.customviews.AmountEnterView;

public class ExchangeToWalletAmountFragment extends BaseFragment {

	private AmountEnterView amountInput;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_exchange_to_wallet_amount, container, false);

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationButtonClickListener(v -> navigator.goBack());

		amountInput = view.findViewById(R.id.amountEnterView);
		amountInput.setButtonNextListener(v -> submitExchangeAmount());

		return view;
	}


	private void submitExchangeAmount() {
		LedgerClient account = app.getCurrentWallet();
		// Without a session, walletPhone keeps whatever value it had before.
		if (account != null) {
			exchangeService.walletPhone = account.label;
		}

		long amount = amountInput.getAmount();
		// Read later by sendTopUp as the purchase amount and by ExchangeToWalletSuccessFragment as
		// the displayed amount.
		exchangeService.topUpRequest.amount = amount;
		navigator.addScreen(TopUpWithCardFragment.class);
	}
}
