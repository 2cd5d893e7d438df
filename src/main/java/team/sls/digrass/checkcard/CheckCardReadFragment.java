/*
 * Reads an attached card, shows its balance and records, and then asks checkManager for each
 * record's status. onCardResponse opens a CardSession and calls readCard, which reads the balance
 * and records. On the UI thread it then fills checks, reveals the balance and checks groups and
 * starts refreshStatuses. CardChecksRefreshCallback later stops the spinner and swaps in the
 * returned checks. balanceAmount and checks are fields rather than view state, so onCreateView
 * restores an earlier read when the view is rebuilt.
 */
package team.sls.digrass.checkcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textview.MaterialTextView;

import app.card.CardSession;
import app.ixbevio.CardChannel;

import java.util.ArrayList;
import java.util.List;

import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PriceUtils;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.checks.Check;
import team.sls.digrass.checks.CheckListAdapter;

public class CheckCardReadFragment extends BaseFragment {

    private MaterialTextView hintView;
    private MaterialTextView balanceView;
    /**
     * -1 marks that no card has been read yet, and onCreateView hides the balance group while it
     * holds.
     */
    private long balanceAmount = -1L;
    private Group balanceGroup;
    private Group checksGroup;
    /**
     * These three are package-private so that CardChecksRefreshCallback can update them directly.
     */
    SwipeRefreshLayout refreshLayout;
    CheckListAdapter checksAdapter;
    List<Check> checks = new ArrayList<>();

    private void readCard(CardSession session) {
        // The application is selected again before reading the records
        session.select("A000000487 F9 01");
        // An exception from any of these session calls propagates to onCardResponse. That method
        // restores the attach hint and leaves the previously shown list untouched.
        balanceAmount = session.getBalance();
        session.select("A000000487 F9 01");
        var records = session.readAllRecords(false);

        activity.runOnUiThread(() -> {
            // The list is replaced, not appended, so reading the same card twice does not
            // duplicate records. The shown list changes on the UI thread only.
            checks.clear();
            // Status stays UNKNOWN until refreshStatuses gets the server result.
            records.forEach((c) -> checks.add(new Check(c, Check.CheckStatus.UNKNOWN, Check.CheckType.NFC)));
            balanceView.setText(PriceUtils.formatAmount(balanceAmount));
            checksAdapter.setChecks(checks);
            hintView.setText(activity.getString(R.string.attachCardToSmartphone));
            balanceGroup.setVisibility(View.VISIBLE);
            checksGroup.setVisibility(View.VISIBLE);
            // Called only after checks has been filled, so the status request covers the records
            // just read.
            refreshStatuses();
        });
    }

    private void refreshStatuses() {
        // The spinner starts here, and CardChecksRefreshCallback turns it off on either outcome.
        refreshLayout.setRefreshing(true);
        checkManager.refreshStatuses(app.getCurrentWallet(), checks, new CardChecksRefreshCallback(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var v = inflater.inflate(R.layout.fragment_check_card_read, container, false);
        var toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(view -> navigator.goBack());
        refreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh repeats only the status request; it does not read the card again.
        refreshLayout.setOnRefreshListener(this::refreshStatuses);
        balanceGroup = v.findViewById(R.id.groupBalance);
        checksGroup = v.findViewById(R.id.groupChecks);
        hintView = v.findViewById(R.id.textHint);
        balanceView = v.findViewById(R.id.textBalance);
        var coinView = (MaterialTextView) v.findViewById(R.id.textCoin);
        coinView.setText(activity.getCoinName());
        checksAdapter = new CheckListAdapter(activity.getCoinName(),
                check -> navigator.addScreen(checkManager.createDetailsFragment(1, check, false)));
        var recyclerChecks = (RecyclerView) v.findViewById(R.id.recyclerChecks);
        recyclerChecks.setAdapter(checksAdapter);

        // Restores the balance from an earlier read when the view is recreated.
        if (balanceAmount == -1L) {
            balanceGroup.setVisibility(View.GONE);
        } else {
            balanceView.setText(PriceUtils.formatAmount(balanceAmount));
            balanceGroup.setVisibility(View.VISIBLE);
        }
        if (checks.isEmpty()) {
            checksGroup.setVisibility(View.GONE);
        } else {
            checksAdapter.setChecks(checks);
            checksGroup.setVisibility(View.VISIBLE);
            // Requests statuses again for the restored list.
            refreshStatuses();
        }

        return v;
    }

    @Override
    public void onCardResponse(CardChannel cardChannel) {
        var session = new CardSession(cardChannel);
        // The progress hint is posted first, and readCard then does the card exchange outside the
        // posted block.
        activity.runOnUiThread(() -> hintView.setText(activity.getString(R.string.readingInProgress)));
        try {
            readCard(session);
        } catch (Throwable e) {
            activity.runOnUiThread(() -> hintView.setText(activity.getString(R.string.attachCardToSmartphone)));
        }
    }

    @Override
    public void onCardError(Throwable e) {
        // A card error only resets the hint; the balance and the list keep their last values.
        activity.runOnUiThread(() -> hintView.setText(activity.getString(R.string.attachCardToSmartphone)));
    }
}
