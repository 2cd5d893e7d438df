/*
 * Runs wallet backup export in two steps on one screen. First the user types a password twice:
 * PickPasswordWatcher and RepeatPasswordWatcher keep the confirm button enabled only while both
 * fields hold text, and confirmPasswords checks that they are equal. It then swaps the password
 * group for a checkable list of the activity's wallets. Ticking rows enables the export button,
 * and exportSelected passes the ticked LedgerClients and the password to
 * walletController.exportBackup. ExportCallback then stops the spinner and, on success, calls
 * shareBackupFile to send the archive to another app.
 */
package team.sls.digrass.backup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ledger.LedgerClient;
import team.sls.customviews.ProgressButton;
import team.sls.customviews.Toolbar;
import team.sls.customviews.util.PhoneUtils;
import team.sls.customviews.util.ShapeBuilder;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.ColorSnackbar;
import team.sls.digrass.R;

public class ExportBackupFragment extends BaseFragment {
    /**
     * Package-private so ExportCallback and the watchers can reach them; both buttons start
     * disabled and are only enabled by listeners.
     */
    ProgressButton passwordButton, exportButton;
    private AppCompatEditText passwordField, repeatPasswordField;
    /**
     * Holds the tick state for every listed wallet; exportSelected reads it back through
     * getWallets.
     */
    private ExportWalletAdapter walletAdapter;
    private RecyclerView walletList;
    private Group passwordGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_export_backup, container, false);

        Toolbar toolbar = root.findViewById(R.id.toolbar);

        toolbar.setNavigationButtonClickListener(view -> {
            navigator.goBack();
        });

        passwordButton = root.findViewById(R.id.buttonPassword);

        passwordButton.setOnClickListener(view -> {
            confirmPasswords();
        });
        // Stays disabled until both password fields are non-empty; the two watchers call
        // updatePasswordButton on every edit.
        passwordButton.setEnabled(false);

        passwordGroup = root.findViewById(R.id.groupPassword);

        passwordField = root.findViewById(R.id.editTextPickPassword);

        passwordField.addTextChangedListener(new PickPasswordWatcher(this));

        repeatPasswordField = root.findViewById(R.id.editTextRepeatPassword);

        repeatPasswordField.addTextChangedListener(new RepeatPasswordWatcher(this));

        exportButton = root.findViewById(R.id.buttonExport);

        exportButton.setOnClickListener(view -> exportSelected());

        // Enabled only once at least one wallet is ticked, through the adapter's selection
        // listener below.
        exportButton.setEnabled(false);

        // The listener gets the ticked items after each row click, so ticking one row enables
        // export and unticking the last one disables it again.
        walletAdapter = new ExportWalletAdapter(wallets -> exportButton.setEnabled(!wallets.isEmpty()));

        walletList = root.findViewById(R.id.recyclerWallets);

        walletList.setAdapter(walletAdapter);

        return root;
    }

    /**
     * Collects the LedgerClient of every ticked row and passes it, with the repeated password, to
     * walletController.exportBackup. An empty selection returns without any message. The export
     * button keeps its spinner until ExportCallback clears it.
     */
    private void exportSelected(){
        // The repeat field's text is what gets sent, so an empty value is rejected with the
        // mismatch message.
        if(repeatPasswordField.getText() == null || repeatPasswordField.getText().toString().isEmpty()){
            ColorSnackbar.showMessage(activity, activity.getString(R.string.passwordsMismatch));
        } else{
            List<LedgerClient> selectedWallets = new ArrayList<>();
            walletAdapter.getWallets().forEach(wallet->{
                if(wallet.checked){
                    selectedWallets.add(wallet.wallet);
                }
            });
            if(selectedWallets.isEmpty()){
                return;
            }
            exportButton.setLoading(true);
            walletController.exportBackup(selectedWallets, repeatPasswordField.getText().toString(), new ExportCallback(this));
        }
    }

    /**
     * Second gate after updatePasswordButton: both fields must be non-empty and equal. For
     * example, "abc" and "abd" show the mismatch message and keep the password step visible. On
     * success every wallet from activity.getWallets() is listed unticked, and the password group
     * is replaced by the wallet list and the export button.
     */
    private void confirmPasswords() {
        if(passwordField.getText() == null || passwordField.getText().toString().isEmpty()
                || repeatPasswordField.getText() == null || repeatPasswordField.getText().toString().isEmpty()
                || !passwordField.getText().toString().equals(repeatPasswordField.getText().toString())){
            ColorSnackbar.showMessage(activity, activity.getString(R.string.passwordsMismatch));
        }
        else{
            List<ExportWalletItem> walletItems = new ArrayList<>();
            activity.getWallets().forEach(wallet->walletItems.add(new ExportWalletItem(wallet,false)));
            walletAdapter.updateWallets(walletItems);
            activity.hideKeyboard();
            passwordGroup.setVisibility(View.GONE);
            exportButton.setVisibility(View.VISIBLE);
            walletList.setVisibility(View.VISIBLE);
        }
    }

    // Shares the first .zip archive found in the app's files directory.
    final void shareBackupFile(){
        // Called by ExportCallback after a successful export. The match uses contains, so ".zip"
        // anywhere in the name qualifies. File.listFiles has no defined order, so when there are
        // several archives the pick depends on the listing.
        try {
            File folder = new File(activity.getFilesDir(), "");
            File zipFile = null;
            if (folder.exists()) {
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if(f.getName().contains(".zip")){
                            zipFile = f;
                            break;
                        }
                    }
                }
            }

            // If no archive is found, nothing is shared and no message is shown.
            if(zipFile==null){
                return;
            }

            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setType("*/*");
            ArrayList<Uri> files = new ArrayList<Uri>();
            // FileProvider turns the private file into a content URI. The authority must match the
            // provider declared by the app, and getUriForFile throws if the file lies outside the
            // provider's configured paths; that exception lands in the catch below.
            Uri contentUri = FileProvider.getUriForFile(activity,"team.sls.digrass.provider",zipFile);
            files.add(contentUri);

            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(sendIntent);
        }
        catch (Throwable throwable){
            // Any failure, including no app being able to handle the intent, is shown as the
            // exception's text in a snackbar instead of crashing.
            ColorSnackbar.showMessage(activity,throwable.toString());
        }
    }

    /**
     * Enables the confirm button only when both fields hold text; whether they match is checked
     * later in confirmPasswords.
     */
    final void updatePasswordButton() {
        passwordButton.setEnabled(passwordField.getText() != null &&
                !passwordField.getText().toString().isEmpty() &&
                repeatPasswordField.getText() != null &&
                !repeatPasswordField.getText().toString().isEmpty());
    }

    /**
     * Lists wallets with one checkbox per row. The wallets list is the only store of tick state.
     */
    private static class ExportWalletAdapter extends RecyclerView.Adapter<ExportWalletAdapter.ExportWalletViewHolder> {
        private List<ExportWalletItem>wallets = new ArrayList<>();
        private ExportSelectionListener listener;

        ExportWalletAdapter(ExportSelectionListener listener) {
            this.listener = listener;
        }

        /**
         * Copies into the adapter's own list instead of keeping the caller's, then redraws every
         * row; it does not call the selection listener.
         */
        public void updateWallets(List<ExportWalletItem> wallets){
            this.wallets.clear();
            this.wallets.addAll(wallets);
            notifyDataSetChanged();
        }

        class ExportWalletViewHolder extends RecyclerView.ViewHolder {
            final MaterialTextView titleText;
            final MaterialTextView phoneText;
            final MaterialCheckBox checkBox;
            /**
             * Set in onBindViewHolder before bindWallet, so it points at the item the row
             * currently shows.
             */
            ExportWalletItem wallet;

            ExportWalletViewHolder(View container) {
                super(container);
                titleText = container.findViewById(R.id.textPam);
                phoneText = container.findViewById(R.id.textPhone);
                checkBox = container.findViewById(R.id.checkbox);
                // Flips the tick in the backing item rather than in the checkbox, then rebinds the
                // row so the checkbox follows. The position is read at click time because rows are
                // recycled.
                container.setOnClickListener(view -> {
                    boolean checked =wallets.get(getAdapterPosition()).checked;
                    wallets.get(getAdapterPosition()).checked = !checked;
                    notifyItemChanged(getAdapterPosition());
                    if(listener!=null){
                        // Rebuilds the full ticked set on each click; for example, with rows 0 and
                        // 2 ticked the listener gets those two items.
                        List<ExportWalletItem> selected = new ArrayList<>();
                        wallets.forEach(wallet->{
                            if(wallet.checked){
                                selected.add(wallet);
                            }
                        });
                        listener.onSelectionChanged(selected);
                    }
                });

                // Gives the row a ripple using the app's ripple colour.
                ShapeBuilder shapeBuilder = new ShapeBuilder(container);
                shapeBuilder.setRippleColorRes(R.color.colorRipple);
                shapeBuilder.build();
            }

            void bindWallet() {
                titleText.setText(wallet.wallet.memo);
                String label = wallet.wallet.label;
                // A four-character label is shown verbatim, e.g. "1234"; a label of any other
                // length goes through PhoneUtils.formatPhone.
                if (label.length() == 4) {
                    phoneText.setText(label);
                } else {
                    phoneText.setText(PhoneUtils.formatPhone(label));
                }
                checkBox.setChecked(wallet.checked);
            }
        }

        @Override
        public ExportWalletAdapter.ExportWalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkable_wallet, parent, false);
            return new ExportWalletViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ExportWalletAdapter.ExportWalletViewHolder holder, int position) {
            holder.wallet = wallets.get(position);
            holder.bindWallet();
        }

        @Override
        public int getItemCount() {
            return wallets.size();
        }

        /**
         * Returns the live list, not a copy, so callers see the current tick states.
         */
        public List<ExportWalletItem> getWallets() {
            return wallets;
        }
    }

    /**
     * Pairs a wallet with its tick state; row clicks flip checked in place.
     */
    private static  class ExportWalletItem{
        LedgerClient wallet;
        boolean checked;

        ExportWalletItem(LedgerClient wallet, boolean checked) {
            this.wallet = wallet;
            this.checked = checked;
        }
    }

    /**
     * Receives the ticked items after each row click.
     */
    private interface ExportSelectionListener {
        void onSelectionChanged(List<ExportWalletItem> wallets);
    }
}
