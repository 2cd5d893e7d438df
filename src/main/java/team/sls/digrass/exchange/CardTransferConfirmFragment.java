/*
 * Confirm screen of the exchange-to-card flow, where the card number is typed or read from a
 * presented card. CardNumberWatcher keeps the field formatted and the button enabled only for 16
 * digits. Pressing the button stores the digits as paymentRequest.description and starts
 * ExchangeService.exchangeToCard with CardTransferCallback, which ends the loading state and opens
 * the receipt.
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

public class CardTransferConfirmFragment extends BaseFragment {

	AppCompatEditText cardNumberInput;
	ProgressButton transferButton;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_exchange_to_card_confirm, container, false);

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationButtonClickListener(v -> navigator.goBack());
		toolbar.setTitle(activity.getString(R.string.exchangeToCard));

		cardNumberInput = view.findViewById(R.id.editTextAsn);
		cardNumberInput.addTextChangedListener(new CardNumberWatcher(this));

		transferButton = view.findViewById(R.id.buttonTransfer);
		transferButton.setEnabled(false);
		transferButton.setOnClickListener(v -> submitTransfer());
		return view;
	}

	private void submitTransfer() {
		Editable text = cardNumberInput.getText();
		if (text == null)
			return;

		activity.hideKeyboard();
		// The formatting spaces are stripped here, so exchangeToCard's worker reads plain digits;
		// this must be set before that call.
		exchangeService.paymentRequest.description = text.toString().replaceAll("\\D+", "");
		// The button stays loading until CardTransferCallback answers. With no current wallet,
		// that answer comes at once.
		transferButton.setLoading(true);
		exchangeService.exchangeToCard(app.getCurrentWallet(), new CardTransferCallback(this));
	}

	@Override
	public void onCardResponse(CardChannel channel) {
		CardSelector selector = new CardSelector(channel);
		ByteBlock asn = selector.selectCard();
		// A null card number leaves the screen unchanged and shows no message.
		if (asn != null) {
			PurchaseRequest request = new PurchaseRequest();
			request.asn = asn.toHex();
			request.reference = "";
			// setText runs the watcher on the main thread before submitTransfer reads the field.
			activity.runOnUiThread(() -> {
				cardNumberInput.setText(request.asn);
				submitTransfer();
			});
		}

	}

	@Override
	public void onCardError(Throwable e) {
		activity.runOnUiThread(() -> ColorSnackbar.showMessage(activity, e.toString()));
	}
}
