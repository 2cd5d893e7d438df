/*
 * Lists transaction history for one wallet and keeps it current. onCreateView picks the wallet,
 * shows the history walletController already holds, then calls fetchHistory, which turns on the
 * spinner and asks walletController.checkHistoryUpdates; HistoryReloadCallback stops the spinner
 * and redraws. A swipe goes through refreshWallet, and HistoryRefreshCallback calls fetchHistory
 * on success. Tapping a row sends the item as JSON to HistoryDetailFragment along with the same
 * IS_EMV_WALLET flag.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ledger.LedgerClient;
import app.navigation.Screen;

import com.google.android.material.textview.MaterialTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PriceUtils;
import team.sls.customviews.util.ShapeBuilder;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;

/**
 * History list for the app wallet, or for walletPresenter.currentEmvWallet when the IS_EMV_WALLET argument
 * is true. Pulling to refresh first updates the wallet, then reloads history.
 */
public class HistoryFragment extends BaseFragment {

    /**
     * Package-private because both callbacks stop its spinner. It is assigned only when a wallet
     * was found, so fetchHistory must not run otherwise.
     */
    SwipeRefreshLayout swipeRefreshLayout;

    private boolean isEmvWallet = false;

    /**
     * HistoryReloadCallback reads this to clear the history flag and notification for its address.
     */
    LedgerClient wallet;

    private HistoryAdapter adapter;

    /**
     * Replaces the adapter's whole list with what walletController holds for the wallet's address.
     * It needs adapter and wallet, which are set only when onCreateView found a wallet; it runs at
     * creation and after each reload result.
     */
    final void showHistory() {

        final List<HistoryItem> items = walletController.getHistory(wallet.address);

        adapter.setItems(items);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_history, container, false);

        ((Toolbar) layout.findViewById(R.id.toolbar)).setNavigationButtonClickListener(v -> navigator.goBack());

        wallet = app.getCurrentWallet();

        Bundle args = getArguments();

        if (args != null) {
            isEmvWallet = args.getBoolean("IS_EMV_WALLET", false);

            if (isEmvWallet) {
                wallet = walletPresenter.currentEmvWallet;
            }
        }

        // With no wallet nothing is wired: no refresh listener, no adapter and no fetch, so the
        // screen stays empty.
        if (wallet != null) {
            swipeRefreshLayout = layout.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(
                    () -> walletController.refreshWallet(wallet, new HistoryRefreshCallback(this))
            );

            adapter = new HistoryAdapter(wallet, activity.getCoinName(), item -> {
                final Bundle itemArgs = new Bundle();
                itemArgs.putBoolean("IS_EMV_WALLET", isEmvWallet);
                // The item crosses to the detail screen as a JSON string; HistoryDetailFragment
                // rebuilds it with HistoryItem.fromJson, so both sides depend on the same keys.
                itemArgs.putString("HISTORY_ITEM", item.toJson().toString());
                final Screen screen = new Screen(HistoryDetailFragment.class);
                screen.withArgs(itemArgs);
                navigator.addScreen(screen);
            });

            final RecyclerView recyclerView = layout.findViewById(R.id.recyclerHistory);
            recyclerView.setAdapter(adapter);

            // The stored items show first so the list is filled while the update check runs. This
            // comes after swipeRefreshLayout is assigned above, which fetchHistory needs.
            showHistory();
            fetchHistory();
        }
        return layout;

    }

    /**
     * Receives the item bound to the tapped row; the fragment's lambda opens the detail screen.
     */
    private interface OnItemClickListener {
        void onItemClick(HistoryItem item);
    }

    /**
     * Holds its own copy of the rows and uses the wallet address to pick each row's direction, by
     * the same rule as HistoryDetailFragment.showItem.
     */
    private static class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

        private List<HistoryItem> items = new ArrayList<>();

        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());

        private LedgerClient wallet;

        private String coinName;

        private OnItemClickListener itemClickListener;

        public HistoryAdapter(LedgerClient wallet, String coinName, OnItemClickListener clickListener) {

            this.wallet = wallet;
            this.coinName = coinName;
            this.itemClickListener = clickListener;

        }

        /**
         * Clears and copies, so later changes to the caller's list do not reach the adapter.
         * notifyDataSetChanged redraws every row because no per-item difference is computed.
         */
        public void setItems(List<HistoryItem> newItems) {

            items.clear();
            items.addAll(newItems);

            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryAdapter.HistoryViewHolder holder, int position) {

            // The holder keeps the current item because its click listener, set once in the
            // constructor, reads this field when clicked.
            holder.item = items.get(position);

            holder.bind();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public HistoryAdapter.HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
            return new HistoryAdapter.HistoryViewHolder(layout);
        }

        private class HistoryViewHolder extends RecyclerView.ViewHolder {

            final AppCompatImageView iconView;

            final MaterialTextView dateTimeView;

            final MaterialTextView pamTitleView;

            final MaterialTextView pamView;

            final MaterialTextView amountView;

            final MaterialTextView coinNameView;

            final View notificationDotView;

            final View progressBarView;

            HistoryItem item;

            HistoryViewHolder(View layout) {
                super(layout);

                iconView = layout.findViewById(R.id.imageIcon);

                dateTimeView = layout.findViewById(R.id.textDateTime);

                pamTitleView = layout.findViewById(R.id.textPamTitle);
                pamView = layout.findViewById(R.id.textPam);

                amountView = layout.findViewById(R.id.textAmount);
                coinNameView = layout.findViewById(R.id.textCoinName);

                notificationDotView = layout.findViewById(R.id.viewNotificationDot);
                progressBarView = layout.findViewById(R.id.progressBar);

                // Created once per holder, but it reads item at click time, so a recycled holder
                // reports the row it currently shows.
                layout.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                });

                ShapeBuilder builder = new ShapeBuilder(layout);
                builder.setRippleColorRes(R.color.colorRipple);
                builder.build();

            }

            void bind() {

                final String pamTitle;
                final String pam;

                final String amount;
                final int amountColor;

                // A sender equal to the wallet's address gives red, a minus sign and the
                // destination PAM under the to title; everything else gives green, a plus sign and
                // the sender PAM.
                if (item.senderAddress.contentEquals(wallet.address)) {
                    // this is an out-costs operation

                    amountColor = ContextCompat.getColor(itemView.getContext(), R.color.colorRed);

                    pamTitle = itemView.getContext().getString(R.string.to);
                    pam = item.destinationPam;
                    amount = "-" + PriceUtils.formatAmount(item.amount);

                    iconView.setImageResource(R.drawable.ic_history_operation_outgoing);

                } else {
                    // this is an incoming operation

                    amountColor = ContextCompat.getColor(itemView.getContext(), R.color.colorGreen);

                    pamTitle = itemView.getContext().getString(R.string.from);
                    pam = item.senderPam;
                    amount = "+" + PriceUtils.formatAmount(item.amount);

                    iconView.setImageResource(R.drawable.ic_history_operation_incoming);
                }

                amountView.setText(amount);
                amountView.setTextColor(amountColor);

                coinNameView.setText(coinName);
                coinNameView.setTextColor(amountColor);

                pamTitleView.setText(pamTitle);
                pamView.setText(pam);

                dateTimeView.setText(dateFormat.format(new Date(item.time)));

                // A pending PAYMENT_ORDER row shows a spinner; approved rows hide it.
                progressBarView.setVisibility(item.status == HistoryItem.HistoryStatus.PAYMENT_ORDER ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The spinner turns on before the request; HistoryReloadCallback turns it off on both result
     * and error, and redraws the list on a result.
     */
    public void fetchHistory() {
        swipeRefreshLayout.setRefreshing(true);
        walletController.checkHistoryUpdates(wallet, new HistoryReloadCallback(this));
    }
}
