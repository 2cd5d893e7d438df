/*
 * First step of the exchange-to-card flow. It shows the wallet balance and coin name next to the
 * amount entry. On Next it stores the entered amount in ExchangeService.paymentRequest and opens
 * CardTransferConfirmFragment.
 */
package team.sls.digrass.exchange;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.customviews.AmountEnterView;

public class ExchangeToCardAmountFragment extends BaseFragment {

	private AmountEnterView amountInput;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_exchange_to_card_amount, container, false);

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationButtonClickListener(v -> navigator.goBack());

		amountInput = view.findViewById(R.id.amountEnterView);
		amountInput.setButtonNextListener(v -> submitAmount());
		// The balance is only displayed; submitAmount itself does not compare the amount with it.
		amountInput.setAvailableAmount(activity.getWalletBalance(), activity.getCoinName());

		return view;
	}

	private void submitAmount() {
		long amount = amountInput.getAmount();
		// exchangeToCard reads this amount when the card confirm screen submits.
		exchangeService.paymentRequest.amount = amount;
		navigator.addScreen(CardTransferConfirmFragment.class);
	}
}
