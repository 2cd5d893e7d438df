/*
 * Main terminal screen listing the checks received for the current wallet. refreshView reloads
 * them from checkManager into the adapter and enables the cash button only when some check is
 * NOT_SUBMITTED. refreshStatuses asks checkManager to update the statuses. ChecksRefreshCallback
 * and CashChecksCallback reach back into refreshLayout and cashButton and call refreshView when
 * their tasks finish. The toolbar's extra button opens a sheet for deleting submitted checks, all
 * checks, or the terminal's checks through checkManager.
 */
package team.sls.digrass.checks2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;

import team.sls.customviews.ProgressButton;
import team.sls.customviews.ThemedButton;
import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.checks.Check;
import team.sls.digrass.checks.CheckListAdapter;
import team.sls.digrass.customviews.DigrassButton;

public class TerminalFragment extends BaseFragment {
    private MaterialTextView checksLabel;
    /**
     * Package-private, like cashButton, because the callback classes change it directly.
     */
    SwipeRefreshLayout refreshLayout;
    private CheckListAdapter checksAdapter;
    ProgressButton cashButton;
    /**
     * List last loaded by refreshView; refreshStatuses sends this list, so it must be loaded
     * first.
     */
    private List<Check> checks;

    private void refreshStatuses() {
        // The spinner is stopped by ChecksRefreshCallback on both result and error.
        refreshLayout.setRefreshing(true);
        checkManager.updateReceivedStatuses(app.getCurrentWallet(), checks, new ChecksRefreshCallback(this));
    }

    final void refreshView() {
        checks = checkManager.loadReceivedChecks(app.getCurrentWallet());
        checksAdapter.setChecks(checks);
        if (checks.isEmpty()) {
            checksLabel.setVisibility(View.GONE);
        }

        // Disabled first, then enabled at the first NOT_SUBMITTED check. For example, statuses
        // [SUBMITTED, NOT_SUBMITTED] enable it, while all SUBMITTED or an empty list leave it off.
        cashButton.setEnabled(false);
        for (Check check : checks) {
            if (check.status == Check.CheckStatus.NOT_SUBMITTED) {
                cashButton.setEnabled(true);
                break;
            }
        }
    }

    private void showOptionsMenu() {
        BottomSheetDialog optionsSheet = new BottomSheetDialog(activity);
        optionsSheet.setContentView(R.layout.sheet_menu_terminal_options);
        optionsSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        optionsSheet.getBehavior().setSkipCollapsed(true);

        // Both lists are loaded when the sheet opens, so each button deletes the checks as they
        // were at that moment.
        List<Check> allChecks = checkManager.loadReceivedChecks(app.getCurrentWallet());
        List<Check> submittedChecks = new ArrayList<>();
        allChecks.forEach(c -> {
            if (c.status == Check.CheckStatus.SUBMITTED) submittedChecks.add(c);
        });

        ThemedButton deleteSubmittedButton = optionsSheet.findViewById(R.id.buttonDeleteIssuedChecks);
        // findViewById on the dialog returns null when the layout lacks the id, so each button is
        // set up only if present.
        if (deleteSubmittedButton != null) {
            deleteSubmittedButton.setEnabled(!submittedChecks.isEmpty());
            deleteSubmittedButton.setOnClickListener(v -> confirmDelete(submittedChecks, optionsSheet));
        }

        ThemedButton deleteAllButton = optionsSheet.findViewById(R.id.buttonDeleteAllChecks);
        if (deleteAllButton != null) {
            deleteAllButton.setEnabled(!allChecks.isEmpty());
            deleteAllButton.setOnClickListener(v -> confirmDelete(allChecks, optionsSheet));
        }

        ThemedButton deleteTerminalButton = optionsSheet.findViewById(R.id.buttonDeleteAll);
        if (deleteTerminalButton != null) {
            // Terminal deletion goes to checkManager with the sheet, instead of through
            // confirmDelete.
            deleteTerminalButton.setOnClickListener(v -> checkManager.confirmDeleteTerminalChecks(optionsSheet));
        }

        optionsSheet.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terminal, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(v -> navigator.goBack());
        toolbar.setAdditionalButtonClickListener(v -> showOptionsMenu());

        ((DigrassButton) view.findViewById(R.id.buttonAcceptPayment)).setOnClickListener(v ->
                navigator.addScreen(AcceptPaymentFragment.class));

        checksLabel = view.findViewById(R.id.textChecks);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this::refreshStatuses);

        // Tapping a check opens a details screen built by checkManager; the 0 and false arguments
        // are fixed for this list.
        checksAdapter = new CheckListAdapter(activity.getCoinName(), check -> navigator.addScreen(checkManager.createDetailsFragment(0, check, false)));

        ((RecyclerView) view.findViewById(R.id.recyclerChecks)).setAdapter(checksAdapter);

        cashButton = view.findViewById(R.id.buttonCashChecks);
        // Starts disabled until refreshView finds a NOT_SUBMITTED check.
        cashButton.setEnabled(false);
        cashButton.setOnClickListener(v -> {
            // Loading on and disabled so a second tap cannot resend while the task runs;
            // CashChecksCallback undoes both.
            cashButton.setLoading(true);
            cashButton.setEnabled(false);
            // Sends the adapter's current list, which is the one refreshView last set.
            checkManager.sendChecks(app.getCurrentWallet(), checksAdapter.getChecks(), new CashChecksCallback(this));
        });

        // refreshView must run before refreshStatuses so that checks is set when it is sent.
        refreshView();
        refreshStatuses();
        return view;
    }


    /**
     * On yes, deletes the given checks for the current wallet, reloads the list, and closes both
     * the dialog and the sheet; on no, only the dialog closes.
     */
    public void confirmDelete(List<Check> checks, BottomSheetDialog optionsSheet) {
        MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(activity, R.style.RoundedCornersDialog);
        alertBuilder.setMessage(getString(R.string.deleteChecksWarning));
        alertBuilder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            checkManager.deleteChecks(app.getCurrentWallet(), checks);
            refreshView();
            dialog.dismiss();
            optionsSheet.dismiss();
        });

        alertBuilder.setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.dismiss());
        alertBuilder.create().show();
    }
}
