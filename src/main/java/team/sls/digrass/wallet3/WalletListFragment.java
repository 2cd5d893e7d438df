/*
 * Lists the user's wallets with balance, coin name and history dot, and opens WalletFragment for
 * the tapped one after making it current. The list is first built from data the activity already
 * holds. syncAllWallets then refreshes everything, and WalletListRefreshListener calls
 * onSyncSuccess, which rebuilds the list. onViewCreated also acts on a target left in
 * walletController, either a wallet address or a backup, by pushing the matching screen and
 * clearing that target.
 */
package team.sls.digrass.wallet3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;

import app.ledger.LedgerClient;
import app.navigation.NavigationBuilder;

import app.crypto.ByteBlock;

import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PhoneUtils;
import team.sls.customviews.util.PriceUtils;
import team.sls.customviews.util.ShapeBuilder;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.notification.NotificationItem;
import team.sls.digrass.registration.RegisterNameFragment;
import team.sls.digrass.wallet.BalanceInfo;
import team.sls.digrass.wallet2.EmvWalletFragment;
import team.sls.digrass.wallet2.WalletPresenter;

public class WalletListFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefresh;
    private WalletAdapter adapter;

    /**
     * Builds one row per wallet from the activity's cached balance and walletController's history
     * notification, then replaces the adapter's contents.
     */
    private void loadWallets() {

        List<WalletItem> wallets = new ArrayList<>();
        activity.getWallets().forEach(account -> {
            BalanceInfo balanceInfo = activity.findBalance(account.address);
            NotificationItem notificationItem = walletController.getHistoryNotification(account.address);
            // A wallet is left out when its balance or notification entry is missing, or when
            // isValidCardNumber accepts it; for example, a wallet with no cached balance yet gets
            // no row.
            if (balanceInfo != null && notificationItem != null && !WalletPresenter.isValidCardNumber(account)) {
                WalletItem item = new WalletItem(account, balanceInfo, activity.getCoinName(), notificationItem.hasUpdates);
                wallets.add(item);
            }
        });

        adapter.setItems(wallets);
    }

    /**
     * The spinner stays on until WalletListRefreshListener reports either outcome.
     */
    private void refreshWallets() {
        swipeRefresh.setRefreshing(true);
        walletController.syncAllWallets(new WalletListRefreshListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = layoutInflater.inflate(R.layout.fragment_wallet_list, container, false);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setAdditionalButtonClickListener(v -> navigator.addScreen(RegisterNameFragment.class));
        swipeRefresh = root.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this::refreshWallets);

        // The current wallet must be set before the push, because WalletFragment reads
        // app.getCurrentWallet while building its view.
        adapter = new WalletAdapter(account -> {
            app.setCurrentWallet(account);
            navigator.addScreen(WalletFragment.class);
        });
        RecyclerView recyclerView = root.findViewById(R.id.recyclerWallets);
        recyclerView.setAdapter(adapter);

        // Cached rows show at once, and the sync that follows rebuilds them on success.
        loadWallets();
        refreshWallets();

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Handles at most one pending target per view creation. pendingWalletAddress takes
        // priority over pendingBackup, and each is cleared once handled.
        if (walletController.pendingWalletAddress != null) {
            LedgerClient account = null;
            try {
                // Any failure in parsing the hex address or in the lookup is swallowed, which
                // leaves account null so the list branch below runs.
                account = activity.findWallet(ByteBlock.fromHex(walletController.pendingWalletAddress));
            } catch (Throwable th) {
            }

            if (account != null) {
                // For an account that isValidCardNumber accepts, its parent wallet becomes current
                // and the account becomes currentEmvWallet, as openEmvWallet sets it up.
                // WalletFragment and EmvWalletFragment are then pushed together, in that order.
                if (WalletPresenter.isValidCardNumber(account)) {
                    LedgerClient parentWallet = app.cardStorage.findParentWallet(account.address);
                    app.setCurrentWallet(parentWallet);
                    walletPresenter.currentEmvWallet = account;
                    walletPresenter.currentEmvWallet.queryPublicKey(app.apiClient.getEndpoint());
                    NavigationBuilder builder = navigator.newBuilder();
                    builder.addScreen(WalletFragment.class);
                    builder.addScreen(EmvWalletFragment.class);
                    builder.execute();
                } else {
                    app.setCurrentWallet(account);
                    navigator.addScreen(WalletFragment.class);
                }
            } else {
                // An unknown or unparsable address pushes another WalletListFragment.
                navigator.addScreen(WalletListFragment.class);
            }

            // The address is cleared after every outcome, so a later view creation does not act on
            // it again.
            walletController.pendingWalletAddress = null;
        } else if (walletController.pendingBackup != null) {
            navigator.addScreen(walletController.buildImportScreen(walletController.pendingBackup));
            walletController.pendingBackup = null;
        }
    }

    /**
     * Rebuilding the list after a successful sync picks up fresh balances and dots.
     */
    public void onSyncSuccess() {
        swipeRefresh.setRefreshing(false);
        loadWallets();
    }

    public void onSyncFailure() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * One row's data; the coin name and dot flag are fixed when loadWallets runs and change only
     * on the next rebuild.
     */
    private static class WalletItem {
        LedgerClient account;
        BalanceInfo balance;
        String coin;
        boolean dotVisible;

        WalletItem(LedgerClient account, BalanceInfo balance, String coin, boolean dotVisible) {
            this.account = account;
            this.balance = balance;
            this.coin = coin;
            this.dotVisible = dotVisible;
        }
    }

    private interface OnWalletClickListener {
        void onWalletClick(LedgerClient account);
    }

    /**
     * Keeps its own list; setItems copies the given rows into it and redraws every row.
     */
    private static class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.WalletViewHolder> {

        private OnWalletClickListener clickListener;
        private List<WalletItem> items = new ArrayList<>();

        public WalletAdapter(OnWalletClickListener listener) {
            this.clickListener = listener;
        }

        public void setItems(List<WalletItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet, parent, false);
            return new WalletViewHolder(root);
        }

        @Override
        public void onBindViewHolder(WalletViewHolder holder, int position) {
            // The holder keeps the item it last bound, so a click on a recycled holder reports the
            // wallet it now shows.
            holder.item = items.get(position);
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class WalletViewHolder extends RecyclerView.ViewHolder {

            final MaterialTextView pamText;
            final MaterialTextView phoneText;
            final MaterialTextView balanceText;
            final MaterialTextView coinText;
            final View notificationDot;
            WalletItem item;

            WalletViewHolder(View itemView) {
                super(itemView);
                pamText = itemView.findViewById(R.id.textPam);
                phoneText = itemView.findViewById(R.id.textPhone);
                balanceText = itemView.findViewById(R.id.textBalance);
                coinText = itemView.findViewById(R.id.textCoin);
                notificationDot = itemView.findViewById(R.id.viewNotificationDot);

                itemView.setOnClickListener(v -> {
                    if (clickListener != null)
                        clickListener.onWalletClick(item.account);
                });

                ShapeBuilder shapeBuilder = new ShapeBuilder(itemView);
                shapeBuilder.setRippleColorRes(R.color.colorRipple);
                shapeBuilder.build();
            }

            void bind() {
                pamText.setText(item.account.memo);
                String label = item.account.label;
                // Uses the same label rule as WalletFragment: four characters are shown as is, and
                // other lengths are formatted as a phone number.
                if (label.length() == 4) {
                    phoneText.setText(label);
                } else {
                    phoneText.setText(PhoneUtils.formatPhone(label));
                }
                // The row shows balanceToSpend from the cached BalanceInfo.
                balanceText.setText(PriceUtils.formatAmount(item.balance.balanceToSpend));
                coinText.setText(item.coin);
                notificationDot.setVisibility(item.dotVisible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
