/*
 * Builds the receipt from the HistoryItem in walletController.lastPayment: amount, coin name,
 * date, sender and receiver names, and an optional comment. While the screen is resumed, it
 * installs a navigator guard that sends back steps to WalletFragment. It removes that guard when
 * its view is destroyed, so the rule only applies while the receipt is on screen.
 */
package team.sls.digrass.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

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
 * Shows walletController.lastPayment. When it is null, only the bare layout is shown.
 */
public class ReceiptFragment extends BaseFragment {


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with setGuard in onResume. Without this call, the pop-to-wallet rule would stay
        // set for later screens.
        navigator.clearGuard();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_receipt, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(view1 -> navigator.goBack());

        TextButton buttonOk = view.findViewById(R.id.buttonOk);
        // The OK button goes back in the same way as the toolbar arrow.
        buttonOk.setOnClickListener(view1 -> navigator.goBack());

        HistoryItem item = walletController.lastPayment;

        if (item != null) {
            MaterialTextView textAmount = view.findViewById(R.id.textAmount);
            textAmount.setText(PriceUtils.formatAmount(item.amount));

            MaterialTextView textCoin = view.findViewById(R.id.textCoin);
            textCoin.setText(activity.getCoinName());

            // The pattern gives day.month.year and 24-hour time with seconds. item.time is passed
            // to Date(long), which reads it as milliseconds since the epoch.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());

            MaterialTextView textDate = view.findViewById(R.id.textDate);
            textDate.setText(dateFormat.format(new Date(item.time)));

            MaterialTextView textSender = view.findViewById(R.id.textSender);
            textSender.setText(item.senderPam);

            MaterialTextView textReceiver = view.findViewById(R.id.textReceiver);
            textReceiver.setText(item.destinationPam);

            TextView textDescriptionTitle = view.findViewById(R.id.textDescriptionTitle);
            TextView textDescription = view.findViewById(R.id.textDescription);

            String description = item.comment;
            // A null or empty comment leaves the description title and text at their layout
            // visibility.
            if (description != null && !description.isEmpty()) {
                textDescription.setText(item.comment);

                textDescriptionTitle.setVisibility(View.VISIBLE);
                textDescription.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // going back from the receipt always returns to the wallet
        navigator.setGuard(currentClass -> {
            // Returning true after popToClass marks the back step as handled by this guard.
            navigator.popToClass(WalletFragment.class);
            return true;
        });
    }
}
