/*
 * Exercises BackupManager on real SQLite: a wallet with its balance, history, cheques, card state
 * and terminal keys is written, read back, and deleted per address, and a password-protected
 * backup is exported, imported and restored. setUp builds a fresh manager and an in-memory wallet
 * before each test, and storeWallet fills the records both tests rely on, with cheque building the
 * cheque records. The second test exports a zip into the app's files directory, wipes the address,
 * and imports first with a wrong and then with the right password before restoring into storage.
 */
package team.sls.digrass.storage;

import static org.junit.Assert.*;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.card.DCheck;
import app.crypto.ByteBlock;
import app.crypto.Check;
import app.ledger.LedgerClient;
import team.sls.digrass.checks.Check.CheckStatus;
import team.sls.digrass.checks.Check.CheckType;
import team.sls.digrass.checks2.KeySet;
import team.sls.digrass.history.HistoryItem;
import team.sls.digrass.wallet.BalanceInfo;

/** BackupManager as App builds it, on Robolectric's real SQLite. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupManagerTest {
    /**
     * 33-byte address that keys every record in these tests.
     */
    private final ByteBlock addr = ByteBlock.fromHex("02A1B2C3D4E5F60718293A4B5C6D7E8F90A1B2C3D4E5F60718293A4B5C6D7E8F90");
    private BackupManager storage;
    private LedgerClient wallet;

    @Before
    public void setUp() {
        // Built on Robolectric's application context, so the database lives in the test's sandbox.
        storage = new BackupManager(RuntimeEnvironment.getApplication().getApplicationContext());
        wallet = new LedgerClient();
        wallet.address = addr;
        wallet.privateKey = ByteBlock.fromHex("00112233445566778899AABBCCDDEEFF");
        wallet.memo = "Ivan I.";
        wallet.label = "+79001234567";
    }

    /**
     * Every cheque comes from one cheque book id (33 bytes of 0x5A); its time is offset by its
     * number, so times differ, and its status starts as UNKNOWN.
     */
    private static team.sls.digrass.checks.Check cheque(long checkNumber, long money, CheckType type) {
        DCheck d = new DCheck();
        d.checkBookId = ByteBlock.filled(33, 0x5A);
        d.checkNumber = checkNumber;
        d.amount = money;
        d.timeMs = 1700000000000L + checkNumber;
        return new team.sls.digrass.checks.Check(d, CheckStatus.UNKNOWN, type);
    }

    /** Wallet, cheques, card state and terminal keys, as the app stores them. */
    private void storeWallet() {
        storage.addWallet(wallet);
        // two cheques of the same sum from one cheque book: the key keeps both
        storage.saveReceivedCheckGroup(addr, Arrays.asList(cheque(1, 100, CheckType.NFC), cheque(2, 100, CheckType.NFC)));
        storage.saveIssuedCheckGroup(addr, Arrays.asList(cheque(7, 250, CheckType.QR)));
        storage.saveCardState(addr, new byte[]{1, 2, 3});
        storage.saveTerminalKeys(new KeySet(addr, ByteBlock.fromHex("0102"), ByteBlock.fromHex("0304")));
    }

    @Test
    public void walletIsStoredReadBackAndDeleted() {
        storeWallet();
        BalanceInfo balance = new BalanceInfo();
        balance.approvedBalance = 5000;
        balance.lastOrderNumber = 3;
        storage.saveBalance(balance, addr);
        // History times are stored as 10, 30, then 20; listHistory must return them newest first:
        // 30, 20, 10.
        storage.saveHistory(Arrays.asList(history("AA01", 10), history("AA02", 30)));
        storage.appendHistory(history("AA03", 20));
        storage.saveLastBlockTime(addr, 42);
        // Replaces the card state that storeWallet saved.
        storage.updateCardState(addr, new byte[]{9, 9});

        LedgerClient read = storage.getWallet(addr);
        assertEquals("Ivan I.", read.memo);
        assertEquals("+79001234567", read.label);
        assertEquals(wallet.privateKey, read.privateKey);
        assertEquals(1, storage.listWallets().size());
        assertEquals(5000, storage.getBalance(addr).approvedBalance);
        assertEquals(3, storage.getBalance(addr).lastOrderNumber);
        List<HistoryItem> history = storage.listHistory(addr);
        assertEquals(Arrays.asList(30L, 20L, 10L), Arrays.asList(history.get(0).time, history.get(1).time, history.get(2).time));
        assertEquals(42, storage.getLastBlockTime(addr));
        assertArrayEquals(new byte[]{9, 9}, storage.findCardState(addr));
        assertEquals(ByteBlock.fromHex("0102"), storage.findTerminalKeys(addr).privateKey);

        List<team.sls.digrass.checks.Check> received = storage.listReceivedChecks(addr);
        assertEquals(2, received.size());
        assertEquals(100, received.get(0).data.amount);
        // Both cheques were saved as one group, so they share a group id.
        assertEquals(received.get(0).groupId, received.get(1).groupId);
        team.sls.digrass.checks.Check submitted = received.get(0);
        submitted.status = CheckStatus.PROCESSING;
        // Saving one cheque updates the stored record: after the delete below only one of the two
        // remains, so no extra row was added.
        storage.saveReceivedCheck(addr, submitted);
        assertEquals(CheckStatus.PROCESSING, storage.listReceivedChecks(addr).get(0).status);
        storage.deleteReceivedChecks(addr, Arrays.asList(submitted));
        assertEquals(1, storage.listReceivedChecks(addr).size());
        List<team.sls.digrass.checks.Check> issued = storage.listIssuedChecks(addr);
        assertEquals(1, issued.size());
        assertEquals(CheckType.QR, issued.get(0).type);
        assertEquals(7, issued.get(0).data.checkNumber);

        // Removes every kind of record for the address; the last block time then reads 0.
        storage.deleteAllFor(addr);
        assertNull(storage.getWallet(addr));
        assertNull(storage.getBalance(addr));
        assertTrue(storage.listHistory(addr).isEmpty());
        assertTrue(storage.listReceivedChecks(addr).isEmpty());
        assertTrue(storage.listIssuedChecks(addr).isEmpty());
        assertNull(storage.findCardState(addr));
        assertNull(storage.findTerminalKeys(addr));
        assertEquals(0, storage.getLastBlockTime(addr));
    }

    private HistoryItem history(String signature, long time) {
        return new HistoryItem(addr, ByteBlock.fromHex(signature), 100, time, "lunch", HistoryItem.HistoryStatus.APPROVED,
                addr, "Ivan I.", ByteBlock.fromHex("03FF"), "Petr P.", null);
    }

    @Test
    public void encryptedBackupImportsWithItsPasswordOnly() throws Exception {
        storeWallet();
        storage.exportBackup(Arrays.asList(wallet), "correct horse");
        // exportBackup writes its zip into the files directory, and exactly one is expected.
        File[] zips = RuntimeEnvironment.getApplication().getFilesDir().listFiles((d, n) -> n.endsWith(".zip"));
        assertEquals(1, zips.length);
        byte[] backup = Files.readAllBytes(zips[0].toPath());
        // Local data is wiped, so whatever comes back must come from the backup.
        storage.deleteAllFor(addr);

        try {
            // A wrong password must raise Check; the catch below swallows only that type.
            storage.importBackup(backup, "wrong horse");
            fail("a wrong password must be refused");
        } catch (Check expected) {
        }
        List<LedgerClient> wallets = storage.importBackup(backup, "correct horse");
        assertEquals(1, wallets.size());
        assertEquals(addr, wallets.get(0).address);
        assertEquals("Ivan I.", wallets.get(0).memo);
        assertEquals(wallet.privateKey, wallets.get(0).privateKey);

        // Reports one wallet restored, and its cheques, card state and terminal keys come back
        // with it.
        assertEquals(1, storage.restoreBackup(wallets, "correct horse"));
        assertEquals("+79001234567", storage.getWallet(addr).label);
        assertEquals(2, storage.listReceivedChecks(addr).size());
        assertEquals(250, storage.listIssuedChecks(addr).get(0).data.amount);
        assertArrayEquals(new byte[]{1, 2, 3}, storage.findCardState(addr));
        assertEquals(ByteBlock.fromHex("0304"), storage.findTerminalKeys(addr).certificate);
        // No balance was saved in this test; after restore getBalance returns a record with
        // approved balance 0.
        assertEquals(0, storage.getBalance(addr).approvedBalance);
    }
}
