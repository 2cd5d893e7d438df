/*
 * Entry screen of the exchange section with two choices: exchange to a card opens
 * ExchangeToCardAmountFragment, and exchange to the wallet opens ExchangeToWalletAmountFragment.
 * The toolbar's navigation button goes back.
 */
package team.sls.digrass.exchange;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.customviews.DigrassButton;

public class ExchangeFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_exchange, container, false);

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationButtonClickListener(v -> navigator.goBack());

		DigrassButton buttonExchangeToCard = view.findViewById(R.id.buttonExchangeToCard);
		// Each branch starts with its own amount screen, which fills the matching request held by
		// ExchangeService.
		buttonExchangeToCard.setOnClickListener(v -> navigator.addScreen(ExchangeToCardAmountFragment.class));

		DigrassButton buttonExchangeToWallet = view.findViewById(R.id.buttonExchangeToWallet);
		buttonExchangeToWallet.setOnClickListener(v -> navigator.addScreen(ExchangeToWalletAmountFragment.class));
		return view;
	}
}
