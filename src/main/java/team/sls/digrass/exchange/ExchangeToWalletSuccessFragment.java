/*
 * Success screen of the top-up flow, showing the requested amount and the coin name. While the
 * screen is resumed, a navigation guard sends the user back to WalletFragment.
 */
package team.sls.digrass.exchange;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textview.MaterialTextView;

import team.sls.customviews.TextButton;
import team.sls.customviews.util.PriceUtils;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.wallet3.WalletFragment;

public class ExchangeToWalletSuccessFragment extends BaseFragment {

	@Override
	public void onPause() {
		super.onPause();
		// Clears the guard set in onResume when this screen is left.
		navigator.clearGuard();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The amount shown is topUpRequest.amount as entered earlier, since sendTopUp's result is
		// only an empty string.
		View view = inflater.inflate(R.layout.fragment_exchange_to_wallet_success, container, false);

		TextButton buttonOk = view.findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(v -> navigator.goBack());

		((MaterialTextView) view.findViewById(R.id.textAmount)).setText(PriceUtils.formatAmount(exchangeService.topUpRequest.amount));
		((MaterialTextView) view.findViewById(R.id.textCoin)).setText(activity.getCoinName());

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The guard ignores currentClass, pops the stack down to WalletFragment and returns true.
		navigator.setGuard(currentClass -> {
			navigator.popToClass(WalletFragment.class);
			return true;
		});

	}

}
