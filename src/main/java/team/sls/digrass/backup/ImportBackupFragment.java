/*
 * Runs wallet import from a backup in two steps. The backup bytes come from the fragment arguments
 * under WALLETS_BINARY and are sent with the entered password to walletController.decryptBackup.
 * ImportCallback then hides the password step and fills the list through showWallets. Ticking rows
 * enables the import button, and importSelected sends the ticked wallets with the same password.
 * ImportResultCallback then navigates back and shows the count through showImportResult.
 */
package team.sls.digrass.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;

import java.text.MessageFormat;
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

public class ImportBackupFragment extends BaseFragment {
    /**
     * These fields are package-private so ImportCallback, ImportResultCallback and
     * ImportPasswordWatcher can toggle them.
     */
    ProgressButton passwordButton;
    ProgressButton importButton;
    Group passwordGroup;
    RecyclerView walletList;
    private AppCompatEditText passwordField;
    private ImportWalletAdapter walletAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_import_backup, container, false);

        Toolbar toolbar = root.findViewById(R.id.toolbar);

        toolbar.setNavigationButtonClickListener(view -> {
            navigator.goBack();
        });

        passwordButton = root.findViewById(R.id.buttonPassword);

        passwordButton.setOnClickListener(view -> decryptWallets());

        passwordGroup = root.findViewById(R.id.groupPassword);

        passwordField = root.findViewById(R.id.editTextPassword);

        passwordField.addTextChangedListener(new ImportPasswordWatcher(this));

        importButton = root.findViewById(R.id.buttonImport);

        importButton.setOnClickListener(view -> importSelected());

        // Enabled only by the adapter listener, once at least one decrypted wallet is ticked.
        importButton.setEnabled(false);

        walletAdapter = new ImportWalletAdapter(wallets -> importButton.setEnabled(!wallets.isEmpty()));

        walletList = root.findViewById(R.id.recyclerWallets);

        walletList.setAdapter(walletAdapter);

        return root;
    }

    /**
     * Needs a non-empty password and the WALLETS_BINARY byte array in the arguments. If the
     * arguments or the array are missing, it returns silently with no message and no spinner. The
     * spinner set here is cleared by ImportCallback on both outcomes.
     */
    private void decryptWallets() {
        if(passwordField.getText()!=null && !passwordField.getText().toString().isEmpty()){
            Bundle args = getArguments();
            if(args==null){
                return;
            }

            byte[] walletsBinary = args.getByteArray("WALLETS_BINARY");
            if(walletsBinary == null){
               return;
            }

            passwordButton.setLoading(true);

            walletController.decryptBackup(walletsBinary, passwordField.getText().toString(), new ImportCallback(this));
        }
        else{
            // An empty password gets the same wrong-password message that ImportCallback shows
            // when decryption fails.
            ColorSnackbar.showMessage(activity, activity.getString(R.string.errorWrongPassword));
        }
    }

    /**
     * Every decrypted wallet starts unticked, so the import button stays disabled until a row is
     * clicked.
     */
    void showWallets(List<LedgerClient> wallets){
        List<ImportWalletItem> items = new ArrayList<>();
        wallets.forEach(ledgerClient -> items.add(new ImportWalletItem(ledgerClient, false)));
        walletAdapter.updateWallets(items);
    }

    /**
     * Sends only ticked wallets; with none ticked, or with null field text, it does nothing. The
     * password is read again from the field that unlocked the backup.
     */
    private void importSelected(){
        List<LedgerClient> selectedWallets = new ArrayList<>();
        walletAdapter.getWallets().forEach(wallet->{
            if(wallet.checked){
                selectedWallets.add(wallet.wallet);
            }
        });
        if(!selectedWallets.isEmpty()){
         if(passwordField.getText()!=null){
             importButton.setLoading(true);
            walletController.importWallets(selectedWallets, passwordField.getText().toString(), new ImportResultCallback(this));
         }
        }
    }

    /**
     * The dialog is built on the activity rather than on this fragment's views, and
     * ImportResultCallback calls this after navigating back. MessageFormat inserts the count with
     * locale formatting, e.g. 1500 becomes 1,500 in an English locale.
     */
    void showImportResult(int result){
        MaterialAlertDialogBuilder popup = new MaterialAlertDialogBuilder(activity, R.style.RoundedCornersDialog);
        popup.setMessage(MessageFormat.format(activity.getString(R.string.importResult),result));
        popup.setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        popup.create().show();
    }

    /**
     * Tick state lives in the items; row clicks flip it and report the full ticked set to the
     * listener.
     */
    private static class ImportWalletAdapter extends RecyclerView.Adapter<ImportWalletAdapter.ImportWalletViewHolder> {
        private ImportSelectionListener listener;

        ImportWalletAdapter(ImportSelectionListener listener) {
            this.listener = listener;
        }

        /**
         * Replaces the contents with a copy of the given items and redraws all rows without
         * notifying the listener.
         */
        public void updateWallets(List<ImportWalletItem> wallets){
            this.wallets.clear();
            this.wallets.addAll(wallets);
            notifyDataSetChanged();
        }

        /**
         * Initialised at declaration, so it exists before updateWallets runs even though it is
         * declared after it.
         */
        private List<ImportWalletItem>wallets = new ArrayList<>();

        class ImportWalletViewHolder extends RecyclerView.ViewHolder {
            final MaterialTextView titleText;
            final MaterialTextView phoneText;
            final MaterialCheckBox checkBox;
            ImportWalletItem wallet;

            ImportWalletViewHolder(View container) {
                super(container);
                titleText = container.findViewById(R.id.textPam);
                phoneText = container.findViewById(R.id.textPhone);
                checkBox = container.findViewById(R.id.checkbox);
                // Flips the backing item's tick at the current adapter position, rebinds that row,
                // then reports all ticked items. For example, ticking the only row yields a
                // one-item list, which enables the import button.
                container.setOnClickListener(view -> {
                    boolean checked =wallets.get(getAdapterPosition()).checked;
                    wallets.get(getAdapterPosition()).checked = !checked;
                    notifyItemChanged(getAdapterPosition());
                    if(listener!=null){
                        List<ImportWalletItem> selected = new ArrayList<>();
                        wallets.forEach(wallet->{
                            if(wallet.checked){
                                selected.add(wallet);
                            }
                        });
                        listener.onSelectionChanged(selected);
                    }
                });

                ShapeBuilder shapeBuilder = new ShapeBuilder(container);
                shapeBuilder.setRippleColorRes(R.color.colorRipple);
                shapeBuilder.build();
            }

            void bindWallet() {
                titleText.setText(wallet.wallet.memo);
                String label = wallet.wallet.label;
                // Four-character labels are shown as they are; all others pass through
                // PhoneUtils.formatPhone.
                if (label.length() == 4) {
                    phoneText.setText(label);
                } else {
                    phoneText.setText(PhoneUtils.formatPhone(label));
                }
                checkBox.setChecked(wallet.checked);
            }
        }

        @Override
        public ImportWalletAdapter.ImportWalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkable_wallet, parent, false);
            return new ImportWalletViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ImportWalletAdapter.ImportWalletViewHolder holder, int position) {
            // Assigned before bindWallet because bindWallet reads this field.
            holder.wallet = wallets.get(position);
            holder.bindWallet();
        }

        @Override
        public int getItemCount() {
            return wallets.size();
        }

        /**
         * Live list, read by importSelected to find the ticked wallets.
         */
        public List<ImportWalletItem> getWallets() {
            return wallets;
        }
    }

    /**
     * A decrypted wallet plus its tick state, changed in place by row clicks.
     */
    private static  class ImportWalletItem{
        LedgerClient wallet;
        boolean checked;

        ImportWalletItem(LedgerClient wallet, boolean checked) {
            this.wallet = wallet;
            this.checked = checked;
        }
    }

    private interface ImportSelectionListener{
        void onSelectionChanged(List<ImportWalletItem> wallets);
    }
}
