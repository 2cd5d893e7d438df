/*
 * Shows a settings screen with a notifications toggle bound to walletController and a button that
 * pushes ExportBackupFragment as a new screen.
 */
package team.sls.digrass.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.checkbox.MaterialCheckBox;

import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;

public class SettingsFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =  inflater.inflate(R.layout.fragment_settings, container, false);

        MaterialCheckBox checkBox = root.findViewById(R.id.checkboxShowNotifications);
        // The saved state is applied before the listener is attached, so this initial setChecked
        // does not write the setting back.
        checkBox.setChecked(walletController.isNotificationsEnabled());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> walletController.setNotificationsEnabled(isChecked));

        View exportButton = root.findViewById(R.id.buttonExportWallets);
        exportButton.setOnClickListener(v -> navigator.addScreen(ExportBackupFragment.class));

        return root;
    }
}
