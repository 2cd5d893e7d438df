/*
 * Shows the receipt of the latest exchange-to-card payment once CardTransferCallback opens this
 * screen. The amount, coin, time, sender and receiver come from the history item that
 * ExchangeService keeps. Both the toolbar arrow and OK call goBack, and a guard that is set on
 * resume and cleared on pause steers navigation to WalletFragment.
 */
package team.sls.digrass.exchange;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textview.MaterialTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import team.sls.customviews.TextButton;
import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PriceUtils;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.history.HistoryItem;
import team.sls.digrass.wallet3.WalletFragment;

/**
 * Receipt for the last exchange-to-card payment, read from exchangeService.lastPayment. If it is
 * null, the layout's defaults stay.
 */
public class TransferReceiptFragment extends BaseFragment {

	@Override
	public void onPause() {
		super.onPause();
		// Removes the guard installed in onResume so it does not apply outside this screen.
		navigator.clearGuard();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_transfer_receipt, container, false);

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationButtonClickListener(v -> navigator.goBack());

		TextButton buttonOk = view.findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(v -> navigator.goBack());

		// exchangeToCard sets this on the worker before onResult runs, and onResult is what opens
		// this screen.
		HistoryItem payment = exchangeService.lastPayment;
		if (payment != null) {
			((MaterialTextView) view.findViewById(R.id.textAmount)).setText(PriceUtils.formatAmount(payment.amount));
			((MaterialTextView) view.findViewById(R.id.textCoin)).setText(activity.getCoinName());
			// Built for each view; formats the payment time in milliseconds as day.month.year with
			// 24-hour time, in the device's default locale.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
			((MaterialTextView) view.findViewById(R.id.textDate)).setText(dateFormat.format(new Date(payment.time)));
			((MaterialTextView) view.findViewById(R.id.textSender)).setText(payment.senderPam);
			((MaterialTextView) view.findViewById(R.id.textReceiver)).setText(payment.destinationPam);
			TextView labelDescription = view.findViewById(R.id.textDescriptionTitle);
			TextView textDescription = view.findViewById(R.id.textDescription);

			// The description row is made visible only for a non-empty comment; otherwise both
			// views keep their layout visibility.
			if(payment.comment != null && !payment.comment.isEmpty()) {
				textDescription.setText(payment.comment);
				labelDescription.setVisibility(View.VISIBLE);
				textDescription.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// While this screen is shown, any back navigation returns to WalletFragment. The guard
		// returns true for every current class.
		navigator.setGuard(currentClass -> {
			navigator.popToClass(WalletFragment.class);
			return true;
		});

	}

}
