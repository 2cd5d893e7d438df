/*
 * Builds the transfer menu with three entries. Phone transfer and the counterparty list push their
 * screens directly. The QR entry only asks walletController for camera permission, so opening the
 * scanner depends on what follows that request.
 */
package team.sls.digrass.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.customviews.DigrassButton;

public class TransferMenuFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(view1 -> navigator.goBack());

        DigrassButton buttonTransferPhone = view.findViewById(R.id.buttonTransferPhone);
        buttonTransferPhone.setOnClickListener(view1 -> {
            navigator.addScreen(PhoneTransferFragment.class);
        });

        DigrassButton buttonTransferQr = view.findViewById(R.id.buttonTransferQr);
        buttonTransferQr.setOnClickListener(view1 -> {
            // No screen is added here; this handler does not open the scanner itself.
            walletController.requestCameraPermission();
        });

        DigrassButton buttonCounterPartyList = view.findViewById(R.id.buttonCounterPartyList);
        buttonCounterPartyList.setOnClickListener(view1 -> {
            navigator.addScreen(CounterpartiesFragment.class);
        });

        return view;
    }
}
