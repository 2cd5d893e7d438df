/*
 * Drives creation of the EMV wallet from a single bank button. A tap shows the creation hint,
 * locks the button and asks the presenter to create the wallet. CreateWalletCallback then calls
 * showChooseBank on failure or verifyBank on success. BankCheckCallback finishes either by
 * replacing this screen with EmvWalletFragment or by falling back to showChooseBank.
 */
package team.sls.digrass.wallet2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textview.MaterialTextView;

import app.ledger.LedgerClient;

import team.sls.customviews.ProgressButton;
import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;

public class CreateEmvWalletFragment extends BaseFragment {

    private ProgressButton bankButton;
    private MaterialTextView hintText;

    private void createWallet() {
        hintText.setText(activity.getString(R.string.emvWalletCreationHint));

        bankButton.setLoading(true);
        bankButton.setEnabled(false);

        walletPresenter.createWallet(new CreateWalletCallback(this));
    }

    /**
     * The idle state, reached after any failure in creation or checking. It is package-private so
     * both callbacks can call it.
     */
    final void showChooseBank() {
        bankButton.setLoading(false);
        bankButton.setEnabled(true);

        hintText.setText(activity.getString(R.string.emvWalletChooseBank));
    }

    /**
     * Reads the presenter's current EMV wallet and loads its account info. When that wallet is
     * null, nothing is called and the button keeps its loading, disabled state.
     */
    final void verifyBank() {
        LedgerClient ledgerClient = walletPresenter.currentEmvWallet;
        if (ledgerClient != null) {
            walletController.loadAccountInfo(ledgerClient, true, new BankCheckCallback(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_create_emv_wallet, container, false);

        ((Toolbar) view.findViewById(R.id.toolbar)).setNavigationButtonClickListener(
                view12 -> navigator.goBack()
        );

        hintText = view.findViewById(R.id.textHint);

        bankButton = view.findViewById(R.id.buttonFloraBank);
        bankButton.setOnClickListener(v -> {
            createWallet();
        });

        return view;
    }

}
