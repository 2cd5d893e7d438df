/*
 * Runs the app's initial sync as a screen. It starts initApp without a client reset as soon as its
 * view is built, and shows a progress view while the sync runs. The error layout offers two
 * choices: retry with a reset, or skip the sync. Skipping records the choice on the activity and
 * then leaves the screen the same way a finished sync would.
 */
package team.sls.digrass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import team.sls.customviews.TextButton;
import team.sls.customviews.Toolbar;
import team.sls.digrass.customviews.ProgressView;
import team.sls.digrass.wallet3.WalletListFragment;

public class SyncFragment extends BaseFragment {
    ProgressView progressView;
    View syncErrorLayout;

    /**
     * Shows progress and hides the error layout before each attempt; SyncStatusCallback receives
     * this fragment to handle the outcome.
     */
    private void startSync(boolean resetClient) {
        progressView.setVisibility(View.VISIBLE);
        syncErrorLayout.setVisibility(View.GONE);
        walletController.initApp(resetClient, new SyncStatusCallback(this));
    }

    /**
     * A depth of 1 means this screen is the only one, so the wallet list replaces it as root;
     * otherwise the previous screen is shown again.
     */
    final void navigateAfterSync() {
        if (navigator.getDepth() == 1) {
            navigator.setRootScreen(WalletListFragment.class);
        } else {
            navigator.goBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sync, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(v -> navigator.goBack());
        progressView = view.findViewById(R.id.progressView);
        progressView.setText(activity.getString(R.string.sync));
        syncErrorLayout = view.findViewById(R.id.syncErrorLayout);
        TextButton buttonSync = view.findViewById(R.id.buttonSync);
        // Retrying passes true, so the API client is reset before the config is fetched.
        buttonSync.setOnClickListener(v -> {
            startSync(true);
        });
        TextButton buttonNoSync = view.findViewById(R.id.buttonNoSync);
        buttonNoSync.setOnClickListener(v -> {
            activity.setSyncSkipped(true);
            navigateAfterSync();
        });
        startSync(false);
        return view;
    }
}
