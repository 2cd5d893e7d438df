/*
 * Builds the amount screen for the receiver chosen earlier. It shows the receiver's and the
 * current wallet's account details in expandable panels, and the wallet balance as the available
 * amount. The next button of AmountEnterView wraps the receiver address, entered amount and
 * description in a TransferRequest and pushes TransferConfirmFragment, which reads that request
 * back from walletController. A back guard is set in onResume and cleared in onDestroyView.
 */
package team.sls.digrass.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textview.MaterialTextView;

import team.sls.customviews.Toolbar;
import team.sls.customviews.util.ShapeBuilder;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.customviews.AmountEnterView;
import team.sls.digrass.customviews.ExpandableAccountInfoView;
import team.sls.digrass.wallet.AccountInfo;

/**
 * Takes the amount and description for the receiver in walletController.receiverAccount and stores
 * them as walletController.pendingTransfer before opening confirmation.
 */
public class TransferAmountFragment extends BaseFragment {

    private AmountEnterView amountInput;
    private AppCompatEditText descriptionInput;

    /**
     * Copied from walletController.receiverAccount when the view is created, so a later change to
     * that field does not affect the request built by goToConfirm.
     */
    private AccountInfo account;

    private void goToConfirm() {
        // A null Editable falls back to "", the same as TransferRequest's default description, so
        // the confirm screen then hides its description title.
        String description = "";
        if (descriptionInput.getText() != null) {
            description = descriptionInput.getText().toString();
        }

        walletController.pendingTransfer = new TransferRequest(
                account.address, amountInput.getAmount(), description);
        navigator.addScreen(TransferConfirmFragment.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with setGuard in onResume, so the QR back rule does not outlive this view.
        navigator.clearGuard();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_amount, container, false);

        account = walletController.receiverAccount;

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(view1 -> navigator.goBack());


        amountInput = view.findViewById(R.id.amountEnterView);
        amountInput.setButtonNextListener(view1 -> goToConfirm());
        amountInput.setAvailableAmount(activity.getWalletBalance(), activity.getCoinName());


        ExpandableAccountInfoView receiverAccountInfoView = view.findViewById(R.id.expandableReceiverAccountInfoView);
        receiverAccountInfoView.setDigrassAccount(account);

        View receiverArrow = view.findViewById(R.id.imageArrowReceiver);
        View receiverView = view.findViewById(R.id.viewReceiverAccountInfo);

        ShapeBuilder receiverBackground = new ShapeBuilder(receiverView);
        receiverBackground.setRippleColorRes(R.color.colorRipple);
        receiverBackground.build();

        receiverView.setOnClickListener(view1 -> {
            receiverAccountInfoView.toggle(receiverArrow);
        });


        ExpandableAccountInfoView senderAccountInfoView = view.findViewById(R.id.expandableSenderAccountInfoView);
        senderAccountInfoView.setDigrassAccount(walletController.findAccountInfo(app.getCurrentWallet()));

        View senderViewArrow = view.findViewById(R.id.imageArrowSender);
        View senderView = view.findViewById(R.id.viewSenderAccountInfo);

        ShapeBuilder senderBackground = new ShapeBuilder(senderView);
        senderBackground.setRippleColorRes(R.color.colorRipple);
        senderBackground.build();

        senderView.setOnClickListener(view1 -> {
            senderAccountInfoView.toggle(senderViewArrow);
        });

        descriptionInput = view.findViewById(R.id.editTextDescription);

        MaterialTextView textPam = view.findViewById(R.id.textPam);
        if (account != null) {
            textPam.setText(account.userInfo.userPam);
        }

        MaterialTextView textTransferFrom = view.findViewById(R.id.textTransferFrom);
        textTransferFrom.setText(app.getCurrentWallet().memo);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // when opened from a QR scan, going back returns to the transfer menu
        navigator.setGuard(currentClass -> {
            // Returns true only after that pop. For any other class at index 2, it returns false
            // and does no navigation itself.
            if (navigator.getClassAt(2) == QrScanFragment.class) {
                navigator.popToClass(TransferMenuFragment.class);
                return true;
            }
            return false;
        });
    }
}
