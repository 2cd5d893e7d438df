/*
 * Builds the confirmation screen from walletController.receiverAccount and
 * walletController.pendingTransfer: receiver, sender wallet, amount, coin, description, and the
 * two account panels. The confirm button is enabled only for a positive amount. Pressing it hides
 * the keyboard, locks the button and calls walletController.sendPayment, whose
 * ConfirmTransferCallback unlocks the button on error or opens the receipt on success. Like the
 * amount screen, it sets a back guard in onResume and clears it in onDestroyView.
 */
package team.sls.digrass.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.textview.MaterialTextView;

import team.sls.customviews.ProgressButton;
import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PriceUtils;
import team.sls.customviews.util.ShapeBuilder;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.ColorSnackbar;
import team.sls.digrass.R;
import team.sls.digrass.wallet.AccountInfo;
import team.sls.digrass.customviews.ExpandableAccountInfoView;

public class TransferConfirmFragment extends BaseFragment {

    /**
     * Package-visible so ConfirmTransferCallback can restore it after a failed send.
     */
    ProgressButton confirmButton;

    /**
     * The button is locked before sending, so repeated taps cannot start a second payment. A
     * throwable from hideKeyboard or from starting the send unlocks it and is shown. Errors
     * that come later arrive through ConfirmTransferCallback.onError.
     */
    private void confirmTransfer() {
        try {
            activity.hideKeyboard();
            confirmButton.setLoading(true);
            confirmButton.setEnabled(false);

            // The callback holds this fragment and uses its confirmButton and navigator when the
            // result arrives.
            walletController.sendPayment(app.getCurrentWallet(), new ConfirmTransferCallback(this));

        } catch (Throwable e) {
            confirmButton.setLoading(false);
            confirmButton.setEnabled(true);
            // The throwable's toString text, its class name and message, is shown to the user.
            ColorSnackbar.showMessage(activity, e.toString());
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the guard set in onResume, so it cannot affect screens shown after this one.
        navigator.clearGuard();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_confirm, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(view1 -> navigator.goBack());

        confirmButton = view.findViewById(R.id.buttonTransfer);
        confirmButton.setOnClickListener(view1 -> confirmTransfer());
        // Starts disabled; only the amount check below turns it on.
        confirmButton.setEnabled(false);

        AccountInfo account = walletController.receiverAccount;
        TransferRequest request = walletController.pendingTransfer;
        // Defaults for when no pending request exists: amount 0 keeps the button disabled, and the
        // empty description hides its title.
        long amount = 0;
        String description = "";
        if (request != null) {
            amount = request.amount;
            description = request.description;
        }

        TextView pamView = view.findViewById(R.id.textPam);
        if (account != null) {
            pamView.setText(account.userInfo.userPam);
        }

        MaterialTextView textTransferFrom = view.findViewById(R.id.textTransferFrom);
        textTransferFrom.setText(app.getCurrentWallet().memo);

        MaterialTextView textAmount = view.findViewById(R.id.textAmount);
        textAmount.setText(PriceUtils.formatAmount(amount));

        MaterialTextView textCoin = view.findViewById(R.id.textCoin);
        textCoin.setText(activity.getCoinName());

        MaterialTextView textDescription = view.findViewById(R.id.textDescription);
        textDescription.setText(description);

        TextView textDescriptionTitle = view.findViewById(R.id.textDescriptionTitle);
        // Visibility is set both ways because of the rule below. For example, description "" gives
        // GONE and "rent" gives VISIBLE.
        if (description.isEmpty()) {
            textDescriptionTitle.setVisibility(View.GONE);
        } else {
            textDescriptionTitle.setVisibility(View.VISIBLE);
        }

        // Zero and negative amounts leave the button disabled. For example, 0 or -5 stays
        // disabled, and 1 enables it.
        if (amount > 0) {
            confirmButton.setEnabled(true);
        }


        ExpandableAccountInfoView expandableReceiverAccountInfoView = view.findViewById(R.id.expandableReceiverAccountInfoView);
        expandableReceiverAccountInfoView.setDigrassAccount(account);

        View viewImageArrowReceiver = view.findViewById(R.id.imageArrowReceiver);
        View viewReceiverAccountInfo = view.findViewById(R.id.viewReceiverAccountInfo);

        ShapeBuilder receiverBackground = new ShapeBuilder(viewReceiverAccountInfo);
        receiverBackground.setRippleColorRes(R.color.colorRipple);
        receiverBackground.build();

        viewReceiverAccountInfo.setOnClickListener(view1 -> expandableReceiverAccountInfoView.toggle(viewImageArrowReceiver));


        ExpandableAccountInfoView expandableSenderAccountInfoView = view.findViewById(R.id.expandableSenderAccountInfoView);
        // The sender panel shows whatever findAccountInfo returns for the current wallet.
        expandableSenderAccountInfoView.setDigrassAccount(walletController.findAccountInfo(app.getCurrentWallet()));

        View viewImageArrowSender = view.findViewById(R.id.imageArrowSender);
        View viewSenderAccountInfo = view.findViewById(R.id.viewSenderAccountInfo);

        ShapeBuilder senderBackground = new ShapeBuilder(viewSenderAccountInfo);
        senderBackground.setRippleColorRes(R.color.colorRipple);
        senderBackground.build();

        viewSenderAccountInfo.setOnClickListener(view1 -> expandableSenderAccountInfoView.toggle(viewImageArrowSender));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // when opened from a QR scan, going back returns to the transfer menu
        navigator.setGuard(currentClass -> {
            // Returns true only after popping to TransferMenuFragment. Any other class at index 2
            // makes the guard return false without navigating.
            if (navigator.getClassAt(2) == QrScanFragment.class) {
                navigator.popToClass(TransferMenuFragment.class);
                return true;
            }
            return false;
        });
    }
}
