package team.sls.digrass.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;

/**
 * Shows every past counterparty of the session wallet. Choosing one makes its account the
 * receiver and opens the amount screen.
 */
public class CounterpartiesFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_counterparties, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(view1 -> navigator.goBack());

        RecyclerView recyclerCounterparties = view.findViewById(R.id.recyclerCounterparties);

        CounterpartyAdapter adapter = new CounterpartyAdapter(counterparty -> {
            intentHandler.selectedWallet = counterparty.account;
            navigator.addScreen(TransferAmountFragment.class);
        });
        recyclerCounterparties.setAdapter(adapter);
        // The list is set even when it is empty, so an empty list stays on screen.
        // PhoneTransferFragment hides the list in that case.
        adapter.setCounterparties(intentHandler.getTransactions(app.getSession().address));

        return view;
    }
}
