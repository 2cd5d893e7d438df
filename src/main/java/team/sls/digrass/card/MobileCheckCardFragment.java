/*
 * Main card screen: shows the card balance and the checks issued from the card, with buttons that
 * open the top-up, payment and bearer check flows. onCreateView shows the cached checks and starts
 * a status refresh. Its result arrives through MobileChecksRefreshCallback, which stops the
 * spinner and calls showChecks again. The balance is read again from the card in every onResume,
 * after the session resumes, so returning from another flow shows the current value.
 * Swipe-to-refresh repeats the status update.
 */
package team.sls.digrass.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textview.MaterialTextView;

import java.util.List;

import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PriceUtils;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.checks.Check;
import team.sls.digrass.checks.CheckListAdapter;
import team.sls.digrass.customviews.DigrassButton;

public class MobileCheckCardFragment extends BaseFragment {
    private MaterialTextView balanceText;
    private MaterialTextView checksText;
    /**
     * Package-private because MobileChecksRefreshCallback stops its spinner.
     */
    SwipeRefreshLayout refreshLayout;
    private CheckListAdapter checksAdapter;
    /**
     * The list last loaded by showChecks; refreshStatuses sends it for the status update, so it
     * must be loaded first.
     */
    private List<Check> checks;

    private void updateBalance() {
        // A failed read is ignored, and the balance text keeps whatever it showed before.
        try {
            long balance = checkManager.mobileCard.readAmount();
            balanceText.setText(PriceUtils.formatAmount(balance));
        } catch (Throwable e) {
        }
    }

    private void refreshStatuses() {
        refreshLayout.setRefreshing(true);
        // Passes the list currently shown; the callback reloads from checkManager and redraws once
        // the refresh finishes.
        checkManager.updateIssuedStatuses(app.getCurrentWallet(), checks, new MobileChecksRefreshCallback(this));
    }

    /**
     * Reads what checkManager already holds without refreshing. The checks label shows only for a
     * non-empty list.
     */
    final void showChecks() {
        checks = checkManager.loadIssuedChecks(app.getCurrentWallet());
        checksAdapter.setChecks(checks);

        checksText.setVisibility(checks.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with resumeSession in onResume, so the session runs only while this screen is in
        // front.
        checkManager.stopSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_mobile_check_card, container, false);
        // Read-only here, as in the top-up confirm and bearer flows; only the payment screen turns
        // it off.
        checkManager.mobileCard.emulationManager.setReadOnly(true);

        Toolbar toolbar = layout.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(clicked -> navigator.goBack());
        toolbar.setAdditionalButtonClickListener(clicked -> checkManager.confirmDeleteOfflineWallet());
        balanceText = layout.findViewById(R.id.textBalance);
        MaterialTextView coinText = layout.findViewById(R.id.textCoin);
        DigrassButton topUpButton = layout.findViewById(R.id.buttonTopUp);
        topUpButton.setOnClickListener(clicked -> navigator.addScreen(TopUpAmountFragment.class));
        DigrassButton paymentButton = layout.findViewById(R.id.buttonPayment);
        paymentButton.setOnClickListener(clicked -> navigator.addScreen(AttachCardToPayFragment.class));
        DigrassButton bearerButton = layout.findViewById(R.id.buttonBearerChecks);
        bearerButton.setOnClickListener(clicked -> navigator.addScreen(IssueBearerCheckFragment.class));
        checksText = layout.findViewById(R.id.textChecks);
        refreshLayout = layout.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this::refreshStatuses);
        RecyclerView checksRecyclerView = layout.findViewById(R.id.recyclerChecks);

        String coinName = activity.getCoinName();

        coinText.setText(coinName);
        checksAdapter = new CheckListAdapter(coinName,
                check -> navigator.addScreen(checkManager.createDetailsFragment(1, check, true)));
        checksRecyclerView.setAdapter(checksAdapter);

        // Must follow the adapter setup. The cached checks appear at once, then refreshStatuses
        // queries their statuses and redraws on completion.
        showChecks();
        refreshStatuses();

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        checkManager.resumeSession();
        // Runs after resumeSession on each return to this screen, for example after a top-up or
        // payment flow.
        updateBalance();
    }
}
