/*
 * Asks whether to sync. Sync pushes SyncFragment on top of this screen. Both the toolbar's back
 * button and the decline button just return to the previous screen, without marking the sync as
 * skipped as SyncFragment's decline button does.
 */
package team.sls.digrass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import team.sls.customviews.TextButton;
import team.sls.customviews.Toolbar;

public class SyncOfflineDialogFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sync_offline_dialog, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(v -> navigator.goBack());
        TextButton buttonSync = view.findViewById(R.id.buttonSync);
        buttonSync.setOnClickListener(v -> {
            navigator.addScreen(SyncFragment.class);
        });
        TextButton buttonNoSync = view.findViewById(R.id.buttonNoSync);
        buttonNoSync.setOnClickListener(v -> {
            navigator.goBack();
        });
        return view;
    }
}
