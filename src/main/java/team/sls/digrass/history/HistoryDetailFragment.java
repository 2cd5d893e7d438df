/*
 * Shows one history entry, passed as a JSON string in the HISTORY_ITEM argument, and offers a
 * button that starts a transfer to the other party. onCreateView binds the views and picks the
 * wallet: the app's current wallet, or walletPresenter.currentEmvWallet when IS_EMV_WALLET is
 * true. It then calls showItem, which parses the JSON into a HistoryItem and fills the views
 * according to whether this wallet sent or received it. The button calls startTransferTo, and
 * HistoryDetailCallback later either opens the transfer screen or restores the button.
 */
package team.sls.digrass.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.ledger.LedgerClient;

import app.crypto.ByteBlock;
import platform.core.data.ParamMap;

import com.google.android.material.textview.MaterialTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import team.sls.customviews.TextImageButton;
import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PriceUtils;
import team.sls.customviews.util.ShapeBuilder;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.customviews.ExpandableHistoryInfoView;

public class HistoryDetailFragment extends BaseFragment {

    private AppCompatImageView operationIconView;

    private MaterialTextView amountView;
    private MaterialTextView coinNameView;
    private MaterialTextView operationView;
    private MaterialTextView dateTimeView;
    private MaterialTextView pamView;
    private MaterialTextView pamTitleView;
    private MaterialTextView descriptionTitleView;
    private MaterialTextView descriptionView;

    /**
     * Package-private so HistoryDetailCallback can make it visible again when the account lookup
     * fails.
     */
    TextImageButton repeatPaymentButton;

    /**
     * Package-private for the same reason; HistoryDetailCallback hides it again on error.
     */
    View progressBarView;

    private View unapprovedView;

    private ExpandableHistoryInfoView expandableInfoView;

    /**
     * Formats item.time, which java.util.Date reads as milliseconds since the epoch, in the
     * device's default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());

    /**
     * Set from the arguments in onCreateView; when true, showItem hides the repeat button and the
     * wallet is the EMV wallet.
     */
    private boolean isEmvWallet = false;

    /**
     * Its address decides each item's direction; while it is null, showItem leaves the views
     * unfilled and startTransferTo does nothing.
     */
    private LedgerClient wallet;

    /**
     * Does nothing if either the address or the wallet is null. INVISIBLE keeps the button's
     * layout space while the progress bar shows; HistoryDetailCallback navigates on success or
     * swaps the two back on error.
     */
    private void startTransferTo(ByteBlock destinationAddress) {

        if (destinationAddress != null && wallet != null) {
            repeatPaymentButton.setVisibility(View.INVISIBLE);
            progressBarView.setVisibility(View.VISIBLE);

            walletController.findAccountByAddress(wallet, destinationAddress, new HistoryDetailCallback(this));
        }
    }

    /**
     * Returns without touching any view when there is no wallet or the JSON cannot be parsed.
     * Every Throwable from parsing is swallowed here, including an unknown Status name rejected by
     * valueOf.
     */
    private void showItem(String json) {

        if (wallet == null) {
            return;
        }

        final HistoryItem item;

        try {
            item = new HistoryItem();
            item.fromJson(new ParamMap(json));

        } catch (Throwable e) {
            return;
        }

        final String pamTitle;

        final String pam;
        final String amount;
        final int color;

        // Content comparison against this wallet's address: a matching sender means outgoing, so a
        // transfer to the wallet's own address also counts as outgoing; every other item is shown
        // as incoming.
        if (item.senderAddress.contentEquals(wallet.address)) {

            pam = item.destinationPam;
            amount = "-" + PriceUtils.formatAmount(item.amount);

            color = ContextCompat.getColor(activity, R.color.colorRed);

            operationIconView.setImageResource(R.drawable.ic_history_operation_outgoing);
            operationView.setText(activity.getString(R.string.historyOutgoing));
            pamTitle = activity.getString(R.string.historyRecipient);

            // The lambda captures this item, so repeating targets the original payment's
            // destination; the incoming branch below sends back to the sender instead.
            repeatPaymentButton.setOnClickListener(v -> startTransferTo(item.destinationAddress));
            repeatPaymentButton.setImageResource(R.drawable.ic_repeat_payment);
            repeatPaymentButton.setText(activity.getString(R.string.repeatPayment));

        } else {

            pam = item.senderPam;
            amount = "+" + PriceUtils.formatAmount(item.amount);

            color = ContextCompat.getColor(activity, R.color.colorGreen);

            operationIconView.setImageResource(R.drawable.ic_history_operation_incoming);
            operationView.setText(activity.getString(R.string.historyIncoming));
            pamTitle = activity.getString(R.string.historySender);

            repeatPaymentButton.setOnClickListener(v -> startTransferTo(item.senderAddress));
            repeatPaymentButton.setImageResource(R.drawable.ic_arrow_send);
            repeatPaymentButton.setText(activity.getString(R.string.transferBack));
        }

        // Setting VISIBLE here also clears any INVISIBLE state that startTransferTo may have left.
        if (isEmvWallet) {
            repeatPaymentButton.setVisibility(View.GONE);

        } else {
            repeatPaymentButton.setVisibility(View.VISIBLE);
        }

        amountView.setText(amount);
        amountView.setTextColor(color);

        coinNameView.setText(activity.getCoinName());
        coinNameView.setTextColor(color);

        pamView.setText(pam);
        pamTitleView.setText(pamTitle);

        dateTimeView.setText(dateFormat.format(new Date(item.time)));

        final int commentVisibility;

        // A null or empty comment hides both the title and the text; setText still receives the
        // value either way.
        if (item.comment == null || item.comment.isEmpty()) {
            commentVisibility = View.GONE;

        } else {
            commentVisibility = View.VISIBLE;
        }

        descriptionTitleView.setVisibility(commentVisibility);
        descriptionView.setVisibility(commentVisibility);

        descriptionView.setText(item.comment);

        expandableInfoView.setHistoryItem(item);

        // Only PAYMENT_ORDER items show the unapproved label; APPROVED items hide it.
        if (item.status == HistoryItem.HistoryStatus.PAYMENT_ORDER) {
            unapprovedView.setVisibility(View.VISIBLE);

        } else {
            unapprovedView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_history_detail_info, container, false);

        ((Toolbar) layout.findViewById(R.id.toolbar)).setNavigationButtonClickListener(v -> navigator.goBack());

        operationIconView = layout.findViewById(R.id.imageOperation);

        amountView = layout.findViewById(R.id.textAmount);
        coinNameView = layout.findViewById(R.id.textCoinName);
        operationView = layout.findViewById(R.id.textOperation);
        dateTimeView = layout.findViewById(R.id.textDateTime);
        pamView = layout.findViewById(R.id.textPam);
        pamTitleView = layout.findViewById(R.id.textPamTitle);
        descriptionTitleView = layout.findViewById(R.id.textDescriptionTitle);
        descriptionView = layout.findViewById(R.id.textDescription);
        repeatPaymentButton = layout.findViewById(R.id.buttonRepeatPayment);
        progressBarView = layout.findViewById(R.id.progressBar);

        unapprovedView = layout.findViewById(R.id.textUnapproved);

        expandableInfoView = layout.findViewById(R.id.expandableHistoryInfoView);
        final View arrowView = layout.findViewById(R.id.imageArrowMore);

        final View moreView = layout.findViewById(R.id.viewMore);
        // Tapping the more area toggles the expandable panel and passes the arrow view along with
        // the call.
        moreView.setOnClickListener(v -> expandableInfoView.toggle(arrowView));

        ShapeBuilder builder = new ShapeBuilder(moreView);
        builder.setRippleColorRes(R.color.colorRipple);
        builder.setStrokeColorRes(R.color.colorPrimary);
        builder.build();

        // The wallet must be chosen before showItem runs, because showItem returns early without
        // it and uses it to decide direction.
        wallet = app.getCurrentWallet();

        final Bundle args = getArguments();

        if (args != null) {
            isEmvWallet = args.getBoolean("IS_EMV_WALLET", false);
            if (isEmvWallet) {
                wallet = walletPresenter.currentEmvWallet;
            }

            // Without arguments or without HISTORY_ITEM, the views keep their layout defaults and
            // the button has no click listener.
            final String item = args.getString("HISTORY_ITEM", null);

            if (item != null) {
                showItem(item);
            }
        }

        return layout;

    }
}
