/*
 * Coordinates cheque work for the current wallet. It stores issued and received cheques, queries
 * and submits them through the cheque service, tops up card check books, prepares a mobile card or
 * terminal keys, and shows the related confirm dialogs. Network and card work runs as AsyncTask
 * jobs on the TaskRunner, keyed by the wallet address in hex, and results return through
 * ResultCallback. The processing and cancelled flags are shared between the worker running
 * waitForCheckBooks and the cancel dialog on the UI thread. startSession installs the card
 * emulation handler and loads stored card state into mobileCard; closeSession saves that state
 * back and resets the session.
 */
package team.sls.digrass.checks;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import app.card.CardService;
import app.card.DCheck;
import app.ledger.LedgerClient;
import app.navigation.Screen;
import app.task.AsyncTask;
import app.task.TaskRunner;
import app.task.TaskRunner.ResultCallback;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.crypto.ByteBlock;
import core.Pair;
import core.util.ThreadUtil;
import platform.core.data.ParamMap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import team.sls.digrass.ActivityMain;
import team.sls.digrass.App;
import team.sls.digrass.ColorSnackbar;
import team.sls.digrass.R;
import team.sls.digrass.checkcard.CheckCardFragment;
import team.sls.digrass.card.MobileCheckCardFragment;
import team.sls.digrass.checks2.BearerQrScanFragment;
import team.sls.digrass.checks2.KeySet;
import team.sls.digrass.wallet.BalanceInfo;
import team.sls.digrass.wallet.KeySigner;

public class CheckManager {

    private App app;
    private ActivityMain activity;
    private TaskRunner executor;

    public CheckManager(ActivityMain activity, TaskRunner executor){
        this.activity = activity;
        this.executor = executor;
        // The application object must be an App; the cast throws otherwise.
        this.app = (App) activity.getApplication();
        // The card session is built here, so it exists for the manager's whole life and is shared
        // by every card method below.
        this.mobileCard = new CardSession(this);
    }

    public static final ByteBlock serviceKey = new ByteBlock ("036B53C3A4ADE895E0541D12B89CC170A2196A4CABD56293301C882B7211CF6CB1");
    /**
     * Integer value of a one-byte hex block, computed once through ByteBlock.toInt.
     */
    public static final int keyIndex = new ByteBlock("0D").toInt();

    public CardSession mobileCard;

    /**
     * Volatile because confirmTransferToCreditOrganization writes these on the UI thread while
     * waitForCheckBooks reads them on a worker thread.
     */
    public volatile boolean processing = false;
    public volatile boolean cancelled = false;

    public boolean isOffline = false;

    /** Set once a card gave cheques on the issue-confirm screen, so further taps are ignored. */
    public boolean checksIssued = false;

    /**
     * Client for the remote cheque service. Every status query, submission, check book poll,
     * issuer address lookup and certificate request in this class goes through it.
     */
    public CardService service = new CardService("https://dcheck.example/DCheckService");

    /**
     * Empty host and zero port mean not yet loaded; the getters below fill them lazily from
     * preferences.
     */
    private String vrServerHost = "";
    private int vrServerPort = 0;

    public Pair<String,Integer> getVrHost(){
        return service.getVrHost();
    }

    /**
     * Encodes the cheque and asks the service whether it has been submitted. Any throw, including
     * a failed request, maps to ERROR rather than propagating, so callers get a status instead of
     * an exception.
     */
    private Check.CheckStatus checkStatus(DCheck check){
        try{
            if (service.isDCheckSubmitted(check.encode()))
                return Check.CheckStatus.SUBMITTED;
            else
                return Check.CheckStatus.NOT_SUBMITTED;
        }
        catch (Throwable exc){
            return Check.CheckStatus.ERROR;
        }
    }

    /**
     * If check books for the ASN already exist, returns true without transferring. Otherwise it
     * transfers sum to the issuer, tagged with the ASN, then polls once a second. Returns false
     * on cancel or after 100 polls, roughly 100 seconds.
     */
    private boolean waitForCheckBooks(LedgerClient client, long sum, ByteBlock asn){
        if (!service.hasNewCheckBooks(asn)) {
            // A cancel confirmed while no wait was running does not stop this one.
            cancelled = false;
            processing = true;
            ByteBlock receiverAddress = service.getIssuerAddress();
            // For an ASN whose hex is AB12 this yields {"Digital Check Book":{"ASN":"AB12"}},
            // which is sent as the transfer's extra data.
            ParamMap extraData = new ParamMap("{\"Digital Check Book\":{\"ASN\":\"" + asn.toHex() + "\"}}");
            // The stored balance object is handed to createTransfer and then saved again for this
            // address, so any change the transfer makes to it is persisted.
            BalanceInfo balance = app.cardStorage.getBalance(client.address);
            client.createTransfer(receiverAddress, sum, balance, extraData.toString());
            app.cardStorage.saveBalance(balance, client.address);
            // polls once a second; gives up after 100 attempts
            for (int i = 0; ; ++i) {
                if (i >= 100)
                    return false;
                // The cancel check comes before the sleep, so a cancel set during a sleep is
                // noticed only after that pass's poll, and a poll that finds the books wins over
                // it.
                if (cancelled) {
                    cancelled = false;
                    processing = false;
                    return false;
                }
                ThreadUtil.sleep(1000L);
                if (service.hasNewCheckBooks(asn))
                    break;
            }
        }
        // Reached both when the books already existed and after a successful poll; both flags are
        // cleared on this path.
        cancelled = false;
        processing = false;

        return true;
    }

    /**
     * Packs the cheque as JSON, the type and the mobile flag under the keys CheckDetailsFragment
     * reads; a type of 0 opens the received-cheque view with delete enabled.
     */
    public Screen createDetailsFragment( int type, Check check, boolean isMobileCheckCard){
        Bundle args = new Bundle();
        args.putString("CHECK", check.toJson().toString());
        args.putInt("TYPE", type);
        args.putBoolean("IS_MOBILE_CHECK_CARD", isMobileCheckCard);
        Screen screen = new Screen(CheckDetailsFragment.class);
        screen.withArgs(args);
        return screen;
    }

    /**
     * A null client yields an empty list without touching storage; loadReceivedChecks follows the
     * same rule.
     */
    public List <Check> loadIssuedChecks(LedgerClient client){
        if (client == null)
            return new ArrayList<>();

        return app.cardStorage.listIssuedChecks(client.address);
    }

    /**
     * On yes, clears every issued cheque stored for the current wallet, if there is one, then
     * navigates back either way.
     */
    public void confirmDeleteOfflineWallet(){
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.RoundedCornersDialog);
        builder.setMessage(activity.getString(R.string.deleteOfflineWalletAlert));
        builder.setPositiveButton(activity.getString (R.string.yes), (dialog, which) -> {
            if (app.getCurrentWallet() != null)
                app.cardStorage.clearIssuedChecks(app.getCurrentWallet().address);
            activity.getNavigator().goBack();
            dialog.dismiss();
        });
        builder.setNegativeButton(activity.getString(R.string.no), (dialog, which) -> dialog.dismiss());

        builder.create().show();
    }

    /**
     * Writes the bitmap as PNG to a fixed file name in the app's files directory, replacing any
     * earlier file, then opens the system share sheet with a content URI from the app's
     * FileProvider authority. Any failure, including a URI the provider rejects, shows the
     * exception text in a snackbar.
     */
    public void shareBitmap(Bitmap bitmap){
        try {
            File cache = new File(activity.getFilesDir(), "");
            File dir = null;
            // If the directory does not exist nothing is written and dir stays null, so sharing is
            // skipped without a message.
            if (cache.exists()) {
                dir = new File(cache, "digrass_bearer_check.png");
                try {
                    FileOutputStream stream = new FileOutputStream(dir);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                    stream.close();
                } catch (Throwable exc) {
                    // a failed write removes the file, so the existence check below sees it
                    dir.delete();
                }
                if (!dir.exists())
                    dir = null;
            }

            if (dir == null)
                return;

            // Multi-send is used with a one-element list, so the target apps receive a list
            // holding just this image.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            sharingIntent.setType("image/*");

            ArrayList<Uri> filesToSend = new ArrayList<>();
            Uri file = FileProvider.getUriForFile(
                    activity, "team.sls.digrass.provider", dir);
            filesToSend.add(file);
            sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesToSend);
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(sharingIntent);
        }
        catch (Throwable exc){
            ColorSnackbar.showMessage(activity, exc.toString());
        }
    }

    /**
     * On yes, clears every received cheque stored for the current wallet, navigates back, and
     * closes the passed bottom sheet as well as the dialog.
     */
    public void confirmDeleteTerminalChecks(BottomSheetDialog bottomSheet){
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.RoundedCornersDialog);
        builder.setMessage(activity.getString(R.string.terminalDeleteAllAlert));
        builder.setPositiveButton(activity.getString (R.string.yes), (dialog, which) -> {
            if (app.getCurrentWallet() != null)
                app.cardStorage.clearReceivedChecks(app.getCurrentWallet().address);
            activity.getNavigator().goBack();
            dialog.dismiss();

            bottomSheet.dismiss();
        });
        builder.setNegativeButton(activity.getString(R.string.no), (dialog, which) -> dialog.dismiss());

        builder.create().show();
    }

    /**
     * Runs waitForCheckBooks on the executor. On success onResult gets an empty string; on cancel
     * or timeout the work returns null and onResult is not called. A null client returns at once
     * without any callback.
     */
    public void topUpCheckCard(LedgerClient client, long sum, ByteBlock asn, ResultCallback<String> callback){
        if (client == null)
            return;

        AsyncTask <String> task = new AsyncTask<>();
        task.setWork(() ->{
           if (!waitForCheckBooks(client, sum, asn))
               return null;

            return "";
        });
        task.setCallback( result -> {
            if (result != null)
                callback.onResult("");
        });
        executor.execute(client.address.toHex(), task, callback);
    }

    /**
     * The ASN is read from the card before the wait. Loading the check books onto the card and
     * storing its state happen only after the check books appear.
     */
    public void topUpMobileCard(LedgerClient client, long sum, ResultCallback<String> callback){
        if (client == null)
            return;

        AsyncTask <String> task = new AsyncTask<>();
        task.setWork(() ->{
            // The ASN is read on the worker thread before waitForCheckBooks, so a card read that
            // throws ends the task before any transfer is created.
            ByteBlock asn = mobileCard.readAsn();
            if (!waitForCheckBooks(client, sum, asn))
                return null;

            mobileCard.loadCheckBooks(asn);

            // Card state is updated, not saved as new, because prepareMobileCard has already
            // stored an initial state for this address.
            app.cardStorage.updateCardState(client.address, mobileCard.getCardState());

            return "";
        });
        task.setCallback( result -> {
            if (result != null)
                callback.onResult("");
        });
        executor.execute(client.address.toHex(), task, callback);
    }

    /**
     * Generates a fresh key pair locally, asks the service to certify the public key for the
     * wallet address, and stores the private key with that certificate as the wallet's terminal
     * KeySet. The callback receives an empty string once the keys are saved.
     */
    public void prepareTerminal(LedgerClient client, ResultCallback<String> callback){
        AsyncTask <String> task = new AsyncTask<>();
        task.setWork(() ->{
            KeySigner signer = new KeySigner();
            signer.generateKeys();
            ByteBlock terminalKey = signer.getPrivateKey();
            ByteBlock terminalCert = service.generateValidatorCertificate(client.address, signer.getPublicKey());
            KeySet terminal = new KeySet(client.address, terminalKey, terminalCert);
            app.cardStorage.saveTerminalKeys(terminal);
            return "";
        });
        task.setCallback(callback::onResult);
        executor.execute(client.address.toHex(), task, callback);
    }

    /**
     * Stores the cheques as one group for the client's address; a null client stores nothing.
     */
    public void addIssuedChecks(LedgerClient client, List <Check> checks) {
        if (client == null)
            return;

        app.cardStorage.saveIssuedCheckGroup(client.address, checks);
    }

    /**
     * Submits each cheque not yet SUBMITTED: QR cheques are submitted on behalf of this wallet's
     * address, all others directly. Each cheque is marked PROCESSING and saved as received right
     * after its own submit, so a throw partway leaves the earlier ones saved and the later ones
     * untouched. The given Check objects are changed in place.
     */
    public void sendChecks(LedgerClient client, List <Check> checks, ResultCallback<String> callback){
        if (client == null)
            return;

        AsyncTask <String> task = new AsyncTask<>();
        task.setWork(() ->{
            for (Check check : checks){
                if (check.status == Check.CheckStatus.SUBMITTED)
                    continue;

                if (check.type == Check.CheckType.QR)
                    service.submitDCheckOnDemander(check.data.encode(), client.address);
                else
                    service.submitDCheck(check.data.encode());
                check.status = Check.CheckStatus.PROCESSING;
                app.cardStorage.saveReceivedCheck(client.address, check);
            }
            return "";
        });
        task.setCallback(callback::onResult);
        executor.execute(client.address.toHex(), task, callback);
    }

    /**
     * A null client makes this a no-op through addIssuedChecks.
     */
    public void addIssuedCheck(LedgerClient client, Check check){
        addIssuedChecks(client, new SingleCheckList (this, check));
    }

    /**
     * Setting cancelled makes the polling loop in waitForCheckBooks return false on its next pass,
     * within about a second. The navigator then pops back to the matching card screen.
     */
    public void confirmTransferToCreditOrganization(boolean isMobileCheckCard){
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.RoundedCornersDialog);
        builder.setMessage(activity.getString(R.string.transferToCreditOrganizationAlert));
        builder.setPositiveButton(activity.getString (R.string.yes), (dialog, which) -> {
            cancelled = true;
            processing = false;

            if (isMobileCheckCard)
                activity.getNavigator().popToClass(MobileCheckCardFragment.class);
            else
                activity.getNavigator().popToClass(CheckCardFragment.class);

            dialog.dismiss();
        });
        builder.setNegativeButton(activity.getString(R.string.no), (dialog, which) -> dialog.dismiss());

        builder.create().show();
    }

    /**
     * ChecksFragment treats a null result as no mobile card prepared yet.
     */
    public byte[] loadCardState(ByteBlock address){
        return app.cardStorage.findCardState(address);
    }

    /**
     * A single list instance shared by reference: getBearerChecks returns it directly and
     * setBearerChecks replaces its contents in place, so callers holding it see later updates.
     */
    private List<DCheck> bearerChecks = new ArrayList<>();

    public List<DCheck> getBearerChecks(){
        return bearerChecks;
    }

    public List <Check> loadReceivedChecks(LedgerClient client){
        if (client == null)
            return new ArrayList<>();

        return app.cardStorage.listReceivedChecks(client.address);
    }

    /**
     * Personalizes the card and stores its state as new card data for this address. Used when
     * no card data is stored yet.
     */
    public void prepareMobileCard(LedgerClient client, ResultCallback<String> callback){
        AsyncTask <String> task = new AsyncTask<>();
        task.setWork(() ->{
            mobileCard.personalize();
            app.cardStorage.saveCardState(client.address, mobileCard.getCardState());
            return "";
        });
        task.setCallback(callback::onResult);
        executor.execute(client.address.toHex(), task, callback);
    }

    /**
     * Removes the given cheques from the received cheques of the client's address; a null client
     * does nothing.
     */
    public void deleteChecks(LedgerClient client, List <Check> checks) {
        if (client == null)
            return;

        app.cardStorage.deleteReceivedChecks(client.address, checks);
    }

    /**
     * Queries every cheque not yet SUBMITTED and returns all cheques in input order, with statuses
     * updated in place. SUBMITTED counts as final and is never queried again, and nothing is
     * written to storage.
     */
    public void refreshStatuses(LedgerClient client, List <Check> checks, ResultCallback<List<Check>> callback){
        if (client == null)
            return;

        AsyncTask <List<Check>> task = new AsyncTask<>();
        task.setWork(() ->{
            List <Check> result = new ArrayList<>();
            for (Check check : checks){
                if (check.status != Check.CheckStatus.SUBMITTED)
                    check.status = checkStatus(check.data);
                result.add(check);
            }
            return result;
        });
        task.setCallback(callback::onResult);
        executor.execute(client.address.toHex(), task, callback);
    }

    /**
     * Copies the given elements into the shared list rather than keeping the argument.
     */
    public void setBearerChecks(List <DCheck> checks){
        bearerChecks.clear();
        bearerChecks.addAll(checks);
    }

    /**
     * Installs mobileCard's emulation manager as the app's APDU handler, then loads the current
     * wallet's stored card state into the card. Failures, such as no current wallet, are
     * swallowed. The handler is set first, so it stays installed even if loading the state fails.
     */
    public void startSession(boolean withEmulation) {
        try {
            app.apduHandler = mobileCard.emulationManager;
            mobileCard.setCardState(app.cardStorage.findCardState(app.getCurrentWallet().address));
            if (withEmulation)
                mobileCard.emulationManager.enableEmulation(activity);
        } catch (Throwable exc) {
        }
    }

    /**
     * The cached host is reloaded from preferences while it is empty.
     */
    public String getVrServerHost() {
        if (vrServerHost.isEmpty())
            vrServerHost = app.prefStorage.getVrServerHost();
        return vrServerHost;
    }

    /**
     * A null client returns null, which ChecksFragment also reads as no terminal prepared yet.
     */
    public KeySet loadTerminal(LedgerClient client){
        if (client == null)
            return null;

        return app.cardStorage.findTerminalKeys(client.address);
    }

    public void addReceivedChecks(LedgerClient client, List <Check> checks) {
        if (client == null)
            return;

        app.cardStorage.saveReceivedCheckGroup(client.address, checks);
    }

    /**
     * Returns the status of the last queried check, not of every check. If all checks were already
     * SUBMITTED, nothing is queried and the result is false. Each queried check is stored as
     * an issued check.
     */
    public void updateIssuedStatuses(LedgerClient client, List <Check> checks, ResultCallback<Boolean> callback){
        if (client == null)
            return;

        AsyncTask <Boolean> task = new AsyncTask<>();
        task.setWork(() ->{
            Check.CheckStatus status = Check.CheckStatus.UNKNOWN;
            for (Check check : checks){
                if (check.status == Check.CheckStatus.SUBMITTED)
                    continue;
                status = checkStatus(check.data);
                check.status = status;
                app.cardStorage.saveIssuedCheck(client.address, check);
            }
            // Example: with cheques in the states SUBMITTED, NOT_SUBMITTED and PROCESSING whose
            // queries return SUBMITTED and ERROR, the first is skipped and the last query decides,
            // giving false although one cheque became submitted.
            return status == Check.CheckStatus.SUBMITTED;
        });
        task.setCallback(callback::onResult);
        executor.execute(client.address.toHex(), task, callback);
    }

    /**
     * The card state is saved before the session is reset. The handler is cleared last, so it
     * stays set if an earlier step throws, since the throw is swallowed.
     */
    public void closeSession(boolean withEmulation) {
        try {
            // With no current wallet, saveCardState throws, so the session is not reset and the
            // handler is not cleared.
            saveCardState();
            mobileCard.resetSession();
            if (withEmulation)
                mobileCard.emulationManager.disableEmulation(activity);
            app.apduHandler = null;
        } catch (Throwable exc) {
        }
    }

    /**
     * Zero means not loaded; the port is read from preferences again on every call while it stays
     * zero.
     */
    public int getVrServerPort() {
        if (vrServerPort == 0)
            vrServerPort = app.prefStorage.getVrServerPort();
        return vrServerPort;
    }

    /**
     * Same result rule as updateIssuedStatuses, but each queried check is stored as a received
     * check.
     */
    public void updateReceivedStatuses(LedgerClient client, List <Check> checks, ResultCallback<Boolean> callback){
        if (client == null)
            return;

        AsyncTask <Boolean> task = new AsyncTask<>();
        task.setWork(() ->{
            Check.CheckStatus status =  Check.CheckStatus.UNKNOWN;
            for (Check check : checks){
                if (check.status == Check.CheckStatus.SUBMITTED)
                    continue;
                status = checkStatus(check.data);
                check.status = status;
                app.cardStorage.saveReceivedCheck(client.address, check);
            }
            return status == Check.CheckStatus.SUBMITTED;
        });
        task.setCallback(callback::onResult);
        executor.execute(client.address.toHex(), task, callback);
    }

    /**
     * Without camera permission it requests it under ActivityMain.permissionRequestBearerQrScan
     * and returns, so this call does not open the scanner in that case.
     */
    public void openBearerScanner() {
        boolean hasCameraPermission =
                activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!hasCameraPermission){
            String [] permissions = new String [1];
            permissions[0] = Manifest.permission.CAMERA;
            activity.requestPermissions(permissions, ActivityMain.permissionRequestBearerQrScan);
            return;
        }

        activity.getNavigator().addScreen(BearerQrScanFragment.class);
    }

    /**
     * Overwrites the stored state for the current wallet with mobileCard's current state; requires
     * a current wallet.
     */
    public void saveCardState() {
        app.cardStorage.updateCardState(app.getCurrentWallet().address, mobileCard.getCardState());
    }

    /**
     * Same as startSession but leaves emulation as it is; stopSession below mirrors closeSession
     * the same way.
     */
    public void resumeSession() {
        startSession(false);
    }

    public void stopSession() {
        closeSession(false);
    }
}
