/*
 * Holds the state shared by the exchange screens and runs the two exchange operations off the main
 * thread. The screens fill paymentRequest, or topUpRequest and walletPhone, before calling
 * exchangeToCard or sendTopUp. Each call checks its client, wraps the work in an AsyncTask and
 * queues it on the TaskRunner under the client's address hex. exchangeToCard signs a transfer to
 * the fixed paymentRequest address and records it in history and in lastPayment; sendTopUp buys
 * coins through CoinBuyer for the given card number.
 */
package team.sls.digrass.exchange;

import app.crypto.ByteBlock;
import app.crypto.Check;

import app.ledger.LedgerClient;
import app.task.AsyncTask;
import app.task.TaskRunner;

import digrass.purchase.CoinBuyer;
import digrass.purchase.PurchaseRequest;

import team.sls.digrass.ActivityMain;
import team.sls.digrass.App;
import team.sls.digrass.history.HistoryItem;
import team.sls.digrass.transfer.TransferRequest;
import team.sls.digrass.wallet.AccountInfo;
import team.sls.digrass.wallet.BalanceInfo;
import team.sls.digrass.wallet.Transfer;

public class ExchangeService {
    private App app;
    private TaskRunner taskRunner;

    private CoinBuyer coinBuyer;

    public TransferRequest paymentRequest;
    public TransferRequest topUpRequest;
    /**
     * Set by exchangeToCard only after the history entry is stored, so a failed transfer leaves
     * the previous value for the receipt screen.
     */
    public HistoryItem lastPayment;
    /**
     * The session wallet's label, sent with every top-up purchase.
     */
    public String walletPhone;


    public ExchangeService(ActivityMain activity, TaskRunner taskRunner) {
        this.taskRunner = taskRunner;
        app = (App) activity.getApplication();

        // In this class it is used only by sendTopUp.
        coinBuyer = new CoinBuyer("https://exchange.example/ledger/hs/exchange");

        // Fixed address for paymentRequest. exchangeToCard passes it to getAccountInfo.
        ByteBlock monetaryFund = new ByteBlock("DF5A0B22DF4F2DD76F40DBFCB4CBBCC2B7A48D0F1D18113022D8F32752121018");
        paymentRequest = new TransferRequest(monetaryFund);
        topUpRequest = new TransferRequest();

    }

    public void exchangeToCard(LedgerClient account, TaskRunner.ResultCallback<String> callback) {
        // With a null account the callback hears an error at once.
        if (account == null) {
            callback.onError(new Check("account is null"));
            return;
        }

        AsyncTask<String> task = new AsyncTask<>();
        task.setWork(() -> {

            AccountInfo accountInfo = account.getAccountInfo(paymentRequest.address);
            long amount = paymentRequest.amount;
            String description = paymentRequest.description;

            // The sending wallet's cached balance is handed to createTransfer and stored back
            // afterwards under the same address.
            BalanceInfo balanceInfo = app.cardStorage.getBalance(account.address);
            Transfer transfer = account.createTransfer(accountInfo.address, amount, balanceInfo, description);
            app.cardStorage.saveBalance(balanceInfo, account.address);

            String senderName = account.memo;
            // The receiver name comes from the account info fetched for the fixed address, and the
            // sender name from the session's memo.
            String receiverName = accountInfo.userInfo.userPam;

            HistoryItem item = new HistoryItem(account.address, transfer.senderSignature, transfer.amount,
                    System.currentTimeMillis(), transfer.comment,
                    HistoryItem.HistoryStatus.PAYMENT_ORDER, transfer.senderAddress, senderName, transfer.destinationAddress,
                    receiverName
                    , null);
            app.cardStorage.appendHistory(item);

            lastPayment = item;
            return "";

        });

        task.setCallback(callback::onResult);
        // Tasks are keyed by the account address hex, so exchangeToCard and sendTopUp for the same
        // wallet share one executor id.
        taskRunner.execute(account.address.toHex(), task, callback);
    }

    public void sendTopUp(LedgerClient ledgerClient, TaskRunner.ResultCallback<String> callback) {
        if (ledgerClient == null) {
            callback.onError(new Check("ledgerClient is null"));
            return;
        }

        AsyncTask<String> task = new AsyncTask<>();
        task.setWork(() -> {
            long amount = topUpRequest.amount;

            PurchaseRequest request = new PurchaseRequest();
            // description holds the digits-only card number from TopUpWithCardFragment. walletPhone
            // comes from the session label set in ExchangeToWalletAmountFragment.
            request.asn = topUpRequest.description;

            coinBuyer.buyCoins(walletPhone, amount, request);
            return "";
        });

        task.setCallback(callback::onResult);
        taskRunner.execute(ledgerClient.address.toHex(), task, callback);
    }
}
