package team.sls.digrass.wallet2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textview.MaterialTextView;

import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.ColorSnackbar;
import team.sls.digrass.R;
import team.sls.digrass.wallet.BalanceInfo;

/**
 *
 * This fragment shows payment progress
 *
 */
public class EmvWalletPayFragment extends BaseFragment {

    MaterialTextView statusText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_emv_wallet_pay, container, false);

        // Read-only mode is switched off when the view is built, so the emulated card answers a
        // terminal while this screen shows.
        walletPresenter.emvSession.emulationManager.setReadOnly(false);

        ((Toolbar) view.findViewById(R.id.toolbar)).setNavigationButtonClickListener(
                view1 -> navigator.goBack()
        );

        statusText = view.findViewById(R.id.textHint);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is set before startEmulation, so no emulation event is missed.
        walletPresenter.emvSession.emulationManager.setCardEmulationListener(new PaymentCallback(this));
        walletPresenter.startEmulation();

        // Null after a failed refresh, in which case no order number is set.
        BalanceInfo balanceInfo = walletPresenter.getBalance();
        if (balanceInfo != null) {
            try {
                walletPresenter.emvSession.setOrderNumber(balanceInfo.lastOrderNumber);
            } catch (Throwable th) {
                // A failure here only shows a message, and the payment stays started.
                ColorSnackbar.showMessage(activity, "Mobile card order number setting error");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The listener is cleared before stopEmulation, so no callback reaches this fragment
        // afterwards.
        walletPresenter.emvSession.emulationManager.setCardEmulationListener(null);
        walletPresenter.stopEmulation();
    }

}
