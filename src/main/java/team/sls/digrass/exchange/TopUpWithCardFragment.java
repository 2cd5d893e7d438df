/*
 * Card step of the top-up-to-wallet flow, sharing the card confirm layout but with its own title.
 * The card number is typed and formatted by TopUpCardNumberWatcher, or read from a presented card.
 * Submitting stores the digits in topUpRequest.description and calls ExchangeService.sendTopUp
 * with TopUpCallback, which opens the success screen.
 */
package team.sls.digrass.exchange;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import app.crypto.ByteBlock;

import app.ixbevio.CardChannel;

import digrass.purchase.CardSelector;
import digrass.purchase.PurchaseRequest;

import team.sls.customviews.ProgressButton;
import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.ColorSnackbar;
import team.sls.digrass.R;
import team.sls.digrass.transfer.TransferRequest;

public class TopUpWithCardFragment extends BaseFragment {

	AppCompatEditText cardNumberInput;
	ProgressButton transferButton;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_exchange_to_card_confirm, container, false);

		Toolbar toolbar = view.findViewById(R.id.toolbar);

		toolbar.setNavigationButtonClickListener(v -> navigator.goBack());
		toolbar.setTitle(activity.getString(R.string.exchangeTopUpWithCard));

		cardNumberInput = view.findViewById(R.id.editTextAsn);
		cardNumberInput.addTextChangedListener(new TopUpCardNumberWatcher(this));

		transferButton = view.findViewById(R.id.buttonTransfer);
		transferButton.setEnabled(false);
		transferButton.setOnClickListener(v -> submitTopUp());
		return view;
	}

	private void submitTopUp() {
		Editable text = cardNumberInput.getText();
		if (text == null)
			return;

		activity.hideKeyboard();

		TransferRequest topUpRequest = exchangeService.topUpRequest;
		// The formatting spaces are removed. sendTopUp's worker sends this value as the purchase
		// request's card number, so it must be set before that call.
		topUpRequest.description = text.toString().replaceAll("\\D+", "");

		transferButton.setLoading(true);
		// With no current wallet, sendTopUp calls onError at once and the loading state ends
		// immediately.
		exchangeService.sendTopUp(app.getCurrentWallet(), new TopUpCallback(this));
	}

	@Override
	public void onCardResponse(CardChannel channel) {
		CardSelector selector = new CardSelector(channel);
		// If no card number is returned, the screen stays as it is and shows no message.
		ByteBlock asn = selector.selectCard();
		if (asn != null) {
			PurchaseRequest request = new PurchaseRequest();
			request.asn = asn.toHex();
			request.reference = "";
			// UI changes are posted to the main thread. setText runs TopUpCardNumberWatcher, which
			// enables the button only for a 16-digit number, before the submit.
			activity.runOnUiThread(() -> {
				cardNumberInput.setText(request.asn);
				if (transferButton.isEnabled()) submitTopUp();
			});
		}

	}

	@Override
	public void onCardError(Throwable e) {
		// Card read failures are shown as a snackbar with the throwable's text, posted to the main
		// thread.
		activity.runOnUiThread(() -> ColorSnackbar.showMessage(activity, e.toString()));
	}
}
