package team.sls.digrass.storage;

import androidx.room.b.f;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Schema steps for the wallet database: creating, dropping and checking fourteen tables, and
 * passing the db handle on to each entry of database.h at three points.
 */
class WalletDatabaseCallback extends androidx.room.ca.a_2 {
    final WalletDatabase_Impl database;

    /**
     * The version is handed to the superclass unchanged; this class keeps no copy of it.
     */
    WalletDatabaseCallback(final WalletDatabase_Impl impl, final int version) {
        super(version);
        this.database = impl;
    }

    /**
     * Creates every table plus the master row. With IF NOT EXISTS, a table already in the file is
     * left as it is, even if its layout differs from these statements.
     */
    @Override
    public void a(final a.n.a.b_2 db) {
        db.a("CREATE TABLE IF NOT EXISTS `wallets` (`address` TEXT NOT NULL, `pam` TEXT, `phone` TEXT, `privateKey` BLOB, PRIMARY KEY(`address`))");
        // The key spans both addresses, so one emv address may link to many wallets, but each pair
        // is stored only once.
        db.a("CREATE TABLE IF NOT EXISTS `emvWalletRelations` (`emvWalletAddress` TEXT NOT NULL, `walletAddress` TEXT NOT NULL, PRIMARY KEY(`emvWalletAddress`, `walletAddress`))");
        db.a("CREATE TABLE IF NOT EXISTS `accounts` (`walletAddress` TEXT NOT NULL, `account` BLOB, PRIMARY KEY(`walletAddress`))");
        db.a("CREATE TABLE IF NOT EXISTS `balances` (`walletAddress` TEXT NOT NULL, `balanceInfo` TEXT, PRIMARY KEY(`walletAddress`))");
        db.a("CREATE TABLE IF NOT EXISTS `notifications` (`walletAddress` TEXT NOT NULL, `hasUpdates` INTEGER NOT NULL, PRIMARY KEY(`walletAddress`))");
        // A row is unique per signature and wallet together; the same signature under two wallets
        // gives two rows.
        db.a("CREATE TABLE IF NOT EXISTS `history` (`userSignature` TEXT NOT NULL, `walletAddress` TEXT NOT NULL, `time` INTEGER NOT NULL, `historyItem` TEXT, PRIMARY KEY(`userSignature`, `walletAddress`))");
        db.a("CREATE TABLE IF NOT EXISTS `lastBlockHistory` (`walletAddress` TEXT NOT NULL, `lastBlockTime` INTEGER NOT NULL, PRIMARY KEY(`walletAddress`))");
        db.a("CREATE TABLE IF NOT EXISTS `counterparties` (`walletAddress` TEXT NOT NULL, `counterpartyAddress` TEXT NOT NULL, `counterpartyPhone` TEXT NOT NULL, `counterpartyAccount` BLOB, PRIMARY KEY(`walletAddress`, `counterpartyAddress`))");
        db.a("CREATE TABLE IF NOT EXISTS `cards` (`walletAddress` TEXT NOT NULL, `state` BLOB, PRIMARY KEY(`walletAddress`))");
        // A check number is unique only within one wallet and check book. issued_checks below uses
        // the same three-part key.
        db.a("CREATE TABLE IF NOT EXISTS `received_checks` (`walletAddress` TEXT NOT NULL, `checkBookId` TEXT NOT NULL, `checkNumber` INTEGER NOT NULL, `status` TEXT, `type` TEXT, `dCheck` BLOB, `groupId` INTEGER NOT NULL, PRIMARY KEY(`walletAddress`, `checkBookId`, `checkNumber`))");
        db.a("CREATE TABLE IF NOT EXISTS `issued_checks` (`walletAddress` TEXT NOT NULL, `checkBookId` TEXT NOT NULL, `checkNumber` INTEGER NOT NULL, `status` TEXT, `type` TEXT, `dCheck` BLOB, `groupId` INTEGER NOT NULL, PRIMARY KEY(`walletAddress`, `checkBookId`, `checkNumber`))");
        db.a("CREATE TABLE IF NOT EXISTS `terminals` (`walletAddress` TEXT NOT NULL, `validatorPrivateKey` BLOB, `validatorCertificate` BLOB, PRIMARY KEY(`walletAddress`))");
        // AUTOINCREMENT stops SQLite from handing out the id of a deleted row again, so ids only
        // grow.
        db.a("CREATE TABLE IF NOT EXISTS `received_check_groups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `walletAddress` TEXT NOT NULL)");
        db.a("CREATE TABLE IF NOT EXISTS `issued_check_groups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `walletAddress` TEXT NOT NULL)");
        // Room compares the stored identity_hash with the one it expects when it opens the file,
        // and refuses a mismatch. A change to any CREATE statement above needs a new hash here.
        db.a("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE keeps a single row with id 42, so running this again overwrites the hash
        // instead of failing on the key.
        db.a("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '100e2f08d4f6b646511156eea08cd9f4')");
    }

    /**
     * Drops the data tables but not room_master_table, then calls b(db) on each entry of
     * database.h. Every drop finishes before the first entry runs; a null h skips the loop.
     */
    @Override
    public void b(final a.n.a.b_2 db) {
        db.a("DROP TABLE IF EXISTS `wallets`");
        db.a("DROP TABLE IF EXISTS `emvWalletRelations`");
        db.a("DROP TABLE IF EXISTS `accounts`");
        db.a("DROP TABLE IF EXISTS `balances`");
        db.a("DROP TABLE IF EXISTS `notifications`");
        db.a("DROP TABLE IF EXISTS `history`");
        db.a("DROP TABLE IF EXISTS `lastBlockHistory`");
        db.a("DROP TABLE IF EXISTS `counterparties`");
        db.a("DROP TABLE IF EXISTS `cards`");
        db.a("DROP TABLE IF EXISTS `received_checks`");
        db.a("DROP TABLE IF EXISTS `issued_checks`");
        db.a("DROP TABLE IF EXISTS `terminals`");
        db.a("DROP TABLE IF EXISTS `received_check_groups`");
        db.a("DROP TABLE IF EXISTS `issued_check_groups`");
        if (this.database.h != null) {
            // size is read once, so entries added to h while the loop runs are not visited.
            for (int size = this.database.h.size(), i = 0; i < size; ++i) {
                ((androidx.room.aa.b_2)this.database.h.get(i)).b(db);
            }
        }
    }

    /**
     * Calls a(db) on every entry of database.h in list order; a null h means nothing runs.
     */
    @Override
    protected void c(final a.n.a.b_2 db) {
        if (this.database.h != null) {
            for (int size = this.database.h.size(), i = 0; i < size; ++i) {
                ((androidx.room.aa.b_2)this.database.h.get(i)).a(db);
            }
        }
    }

    /**
     * a_4 is assigned first, so it already holds this db when database.a(db) and the entries of h
     * run.
     */
    @Override
    public void d(final a.n.a.b_2 db) {
        this.database.a_4 = db;
        this.database.a(db);
        if (this.database.h != null) {
            for (int size = this.database.h.size(), i = 0; i < size; ++i) {
                ((androidx.room.aa.b_2)this.database.h.get(i)).c(db);
            }
        }
    }

    @Override
    public void e(final a.n.a.b_2 db) {

    }

    @Override
    public void f(final a.n.a.b_2 db) {
        androidx.room.b.c_2.a(db);
    }

    // Compares each table found in the database with the expected columns.
    @Override
    protected androidx.room.ca.b_2 g(final a.n.a.b_2 db) {
        // The arguments mirror the CREATE statement: the third is true exactly for NOT NULL
        // columns, and the fourth is the column's place in PRIMARY KEY, 0 when outside it. For
        // wallets, address is place 1 and the other three columns are nullable and outside the
        // key.
        final HashMap<String, f.a_2> walletsColumns = new HashMap<String, f.a_2>(4);
        walletsColumns.put("address", new f.a_2("address", "TEXT", true, 1, null, 1));
        walletsColumns.put("pam", new f.a_2("pam", "TEXT", false, 0, null, 1));
        walletsColumns.put("phone", new f.a_2("phone", "TEXT", false, 0, null, 1));
        walletsColumns.put("privateKey", new f.a_2("privateKey", "BLOB", false, 0, null, 1));
        final f walletsExpected = new f("wallets", walletsColumns, new HashSet<f.b_2>(0), new HashSet<f.d_2>(0));
        final f walletsFound = f.a(db, "wallets");
        // Checks stop at the first table that differs. Tables after it are not examined, and the
        // message names the table and its entity class and prints both descriptions.
        if (!walletsExpected.equals(walletsFound)) {
            return new androidx.room.ca.b_2(false, "wallets(team.sls.digrass.storage.WalletEntity).\n Expected:\n" + walletsExpected + "\n Found:\n" + walletsFound);
        }
        // Key order counts here. emvWalletAddress is 1 and walletAddress is 2, as in PRIMARY
        // KEY(`emvWalletAddress`, `walletAddress`), and the two must stay in step.
        final HashMap<String, f.a_2> relationsColumns = new HashMap<String, f.a_2>(2);
        relationsColumns.put("emvWalletAddress", new f.a_2("emvWalletAddress", "TEXT", true, 1, null, 1));
        relationsColumns.put("walletAddress", new f.a_2("walletAddress", "TEXT", true, 2, null, 1));
        final f relationsExpected = new f("emvWalletRelations", relationsColumns, new HashSet<f.b_2>(0), new HashSet<f.d_2>(0));
        final f relationsFound = f.a(db, "emvWalletRelations");
        if (!relationsExpected.equals(relationsFound)) {
            return new androidx.room.ca.b_2(false, "emvWalletRelations(team.sls.digrass.storage.EmvWalletRelationEntity).\n Expected:\n" + relationsExpected + "\n Found:\n" + relationsFound);
        }
        final HashMap<String, f.a_2> accountsColumns = new HashMap<String, f.a_2>(2);
        accountsColumns.put("walletAddress", new f.a_2("walletAddress", "TEXT", true, 1, null, 1));
        accountsColumns.put("account", new f.a_2("account", "BLOB", false, 0, null, 1));
        final f accountsExpected = new f("accounts", accountsColumns, new HashSet<f.b_2>(0), new HashSet<f.d_2>(0));
        final f accountsFound = f.a(db, "accounts");
        if (!accountsExpected.equals(accountsFound)) {
            return new androidx.room.ca.b_2(false, "accounts(team.sls.digrass.storage.AccountEntity).\n Expected:\n" + accountsExpected + "\n Found:\n" + accountsFound);
        }
        final HashMap<String, f.a_2> balancesColumns = new HashMap<String, f.a_2>(2);
        balancesColumns.put("walletAddress", new f.a_2("walletAddress", "TEXT", true, 1, null, 1));
        balancesColumns.put("balanceInfo", new f.a_2("balanceInfo", "TEXT", false, 0, null, 1));
        final f balancesExpected = new f("balances", balancesColumns, new HashSet<f.b_2>(0), new HashSet<f.d_2>(0));
        final f balancesFound = f.a(db, "balances");
        if (!balancesExpected.equals(balancesFound)) {
            return new androidx.room.ca.b_2(false, "balances(team.sls.digrass.storage.BalanceEntity).\n Expected:\n" + balancesExpected + "\n Found:\n" + balancesFound);
        }
        final HashMap<String, f.a_2> notificationsColumns = new HashMap<String, f.a_2>(2);
        notificationsColumns.put("walletAddress", new f.a_2("walletAddress", "TEXT", true, 1, null, 1));
        // hasUpdates is NOT NULL but has place 0, since being required does not put a column in
        // the key.
        notificationsColumns.put("hasUpdates", new f.a_2("hasUpdates", "INTEGER", true, 0, null, 1));
        final f notificationsExpected = new f("notifications", notificationsColumns, new HashSet<f.b_2>(0), new HashSet<f.d_2>(0));
        final f notificationsFound = f.a(db, "notifications");
        if (!notificationsExpected.equals(notificationsFound)) {
            return new androidx.room.ca.b_2(false, "notifications(team.sls.digrass.storage.NotificationEntity).\n Expected:\n" + notificationsExpected + "\n Found:\n" + notificationsFound);
        }
        // userSignature is 1 and walletAddress is 2, as in the CREATE statement. time is NOT NULL
        // but outside the key.
        final HashMap<String, f.a_2> historyColumns = new HashMap<String, f.a_2>(4);
        historyColumns.put("userSignature", new f.a_2("userSignature", "TEXT", true, 1, null, 1));
        historyColumns.put("walletAddress", new f.a_2("walletAddress", "TEXT", true, 2, null, 1));
        historyColumns.put("time", new f.a_2("time", "INTEGER", true, 0, null, 1));
        historyColumns.put("historyItem", new f.a_2("historyItem", "TEXT", false, 0, null, 1));
        final f historyExpected = new f("history", historyColumns, new HashSet<f.b_2>(0), new HashSet<f.d_2>(0));
        final f historyFound = f.a(db, "history");
        if (!historyExpected.equals(historyFound)) {
            return new androidx.room.ca.b_2(false, "history(team.sls.digrass.storage.HistoryEntity).\n Expected:\n" + historyExpected + "\n Found:\n" + historyFound);
        }
        final HashMap<String, f.a_2> lastBlockColumns = new HashMap<String, f.a_2>(2);
        lastBlockColumns.put("walletAddress", new f.a_2("walletAddress", "TEXT", true, 1, null, 1));
        lastBlockColumns.put("lastBlockTime", new f.a_2("lastBlockTime", "INTEGER", true, 0, null, 1));
        final f lastBlockExpected = new f("lastBlockHistory", lastBlockColumns, new HashSet<f.b_2>(0), new HashSet<f.d_2>(0));
        final f lastBlockFound = f.a(db, "lastBlockHistory");
        if (!lastBlockExpected.equals(lastBlockFound)) {
            return new androidx.room.ca.b_2(false, "lastBlockHistory(team.sls.digrass.storage.LastBlockHistoryEntity).\n Expected:\n" + lastBlockExpected + "\n Found:\n" + lastBlockFound);
        }
        final HashMap<String, f.a_2> counterpartiesColumns = new HashMap<String, f.a_2>(4);
        counterpartiesColumns.put("walletAddress", new f.a_2("walletAddress", "TEXT", true, 1, null, 1));
        counterpartiesColumns.put("counterpartyAddress", new f.a_2("counterpartyAddress", "TEXT", true, 2, null, 1));
        counterpartiesColumns.put("counterpartyPhone", new f.a_2("counterpartyPhone", "TEXT", true, 0, null, 1));
        counterpartiesColumns.put("counterpartyAccount", new f.a_2("counterpartyAccount", "BLOB", false, 0, null, 1));
        final f counterpartiesExpected = new f("counterparties", counterpartiesColumns, new HashSet<f.b_2>(0), new HashSet<f.d_2>(0));
        final f counterpartiesFound = f.a(db, "counterparties");
        if (!counterpartiesExpected.equals(counterpartiesFound)) {
            return new androidx.room.ca.b_2(false, "counterparties(team.sls.digrass.storage.CounterpartyEntity).\n Expected:\n" + counterpartiesExpected + "\n Found:\n" + counterpartiesFound);
        }
        final HashMap<String, f.a_2> cardsColumns = new HashMap<String, f.a_2>(2);
        cardsColumns.put("walletAddress", new f.a_2("walletAddress", "TEXT", true, 1, null, 1));
        cardsColumns.put("state", new f.a_2("state", "BLOB", false, 0, null, 1));
        final f cardsExpected = new f("cards", cardsColumns, new HashSet<f.b_2>(0), new HashSet<f.d_2>(0));
        final f cardsFound = f.a(db, "cards");
        if (!cardsExpected.equals(cardsFound)) {
            return new androidx.room.ca.b_2(false, "cards(team.sls.digrass.storage.CardEntity).\n Expected:\n" + cardsExpected + "\n Found:\n" + cardsFound);
        }
        // Seven columns, three of them in the key in the order walletAddress 1, checkBookId 2,
        // checkNumber 3. groupId is NOT NULL without being part of the key.
        final HashMap<String, f.a_2> receivedChecksColumns = new HashMap<String, f.a_2>(7);
        receivedChecksColumns.put("walletAddress", new f.a_2("walletAddress", "TEXT", true, 1, null, 1));
        receivedChecksColumns.put("checkBookId", new f.a_2("checkBookId", "TEXT", true, 2, null, 1));
        receivedChecksColumns.put("checkNumber", new f.a_2("checkNumber", "INTEGER", true, 3, null, 1));
        receivedChecksColumns.put("status", new f.a_2("status", "TEXT", false, 0, null, 1));
        receivedChecksColumns.put("type", new f.a_2("type", "TEXT", false, 0, null, 1));
        receivedChecksColumns.put("dCheck", new f.a_2("dCheck", "BLOB", false, 0, null, 1));
        receivedChecksColumns.put("groupId", new f.a_2("groupId", "INTEGER", true, 0, null, 1));
        final f receivedChecksExpected = new f("received_checks", receivedChecksColumns, new HashSet<f.b_2>(0), new HashSet<f.d_2>(0));
        final f receivedChecksFound = f.a(db, "received_checks");
        if (!receivedChecksExpected.equals(receivedChecksFound)) {
            return new androidx.room.ca.b_2(false, "received_checks(team.sls.digrass.storage.checks.ReceivedCheckEntity).\n Expected:\n" + receivedChecksExpected + "\n Found:\n" + receivedChecksFound);
        }
        // Same layout as received_checks, but built and compared separately, so a change to one
        // table does not carry over to the other.
        final HashMap<String, f.a_2> issuedChecksColumns = new HashMap<String, f.a_2>(7);
        issuedChecksColumns.put("walletAddress", new f.a_2("walletAddress", "TEXT", true, 1, null, 1));
        issuedChecksColumns.put("checkBookId", new f.a_2("checkBookId", "TEXT", true, 2, null, 1));
        issuedChecksColumns.put("checkNumber", new f.a_2("checkNumber", "INTEGER", true, 3, null, 1));
        issuedChecksColumns.put("status", new f.a_2("status", "TEXT", false, 0, null, 1));
        issuedChecksColumns.put("type", new f.a_2("type", "TEXT", false, 0, null, 1));
        issuedChecksColumns.put("dCheck", new f.a_2("dCheck", "BLOB", false, 0, null, 1));
        issuedChecksColumns.put("groupId", new f.a_2("groupId", "INTEGER", true, 0, null, 1));
        final f issuedChecksExpected = new f("issued_checks", issuedChecksColumns, new HashSet<f.b_2>(0), new HashSet<f.d_2>(0));
        final f issuedChecksFound = f.a(db, "issued_checks");
        if (!issuedChecksExpected.equals(issuedChecksFound)) {
            return new androidx.room.ca.b_2(false, "issued_checks(team.sls.digrass.storage.checks.IssuedCheckEntity).\n Expected:\n" + issuedChecksExpected + "\n Found:\n" + issuedChecksFound);
        }
        final HashMap<String, f.a_2> terminalsColumns = new HashMap<String, f.a_2>(3);
        terminalsColumns.put("walletAddress", new f.a_2("walletAddress", "TEXT", true, 1, null, 1));
        terminalsColumns.put("validatorPrivateKey", new f.a_2("validatorPrivateKey", "BLOB", false, 0, null, 1));
        terminalsColumns.put("validatorCertificate", new f.a_2("validatorCertificate", "BLOB", false, 0, null, 1));
        final f terminalsExpected = new f("terminals", terminalsColumns, new HashSet<f.b_2>(0), new HashSet<f.d_2>(0));
        final f terminalsFound = f.a(db, "terminals");
        if (!terminalsExpected.equals(terminalsFound)) {
            return new androidx.room.ca.b_2(false, "terminals(team.sls.digrass.storage.TerminalEntity).\n Expected:\n" + terminalsExpected + "\n Found:\n" + terminalsFound);
        }
        // id alone is the key at place 1. The expected description lists it only as INTEGER NOT
        // NULL, with nothing for AUTOINCREMENT.
        final HashMap<String, f.a_2> receivedGroupsColumns = new HashMap<String, f.a_2>(2);
        receivedGroupsColumns.put("id", new f.a_2("id", "INTEGER", true, 1, null, 1));
        receivedGroupsColumns.put("walletAddress", new f.a_2("walletAddress", "TEXT", true, 0, null, 1));
        final f receivedGroupsExpected = new f("received_check_groups", receivedGroupsColumns, new HashSet<f.b_2>(0), new HashSet<f.d_2>(0));
        final f receivedGroupsFound = f.a(db, "received_check_groups");
        if (!receivedGroupsExpected.equals(receivedGroupsFound)) {
            return new androidx.room.ca.b_2(false, "received_check_groups(team.sls.digrass.storage.checks.ReceivedCheckGroupEntity).\n Expected:\n" + receivedGroupsExpected + "\n Found:\n" + receivedGroupsFound);
        }
        final HashMap<String, f.a_2> issuedGroupsColumns = new HashMap<String, f.a_2>(2);
        issuedGroupsColumns.put("id", new f.a_2("id", "INTEGER", true, 1, null, 1));
        issuedGroupsColumns.put("walletAddress", new f.a_2("walletAddress", "TEXT", true, 0, null, 1));
        final f issuedGroupsExpected = new f("issued_check_groups", issuedGroupsColumns, new HashSet<f.b_2>(0), new HashSet<f.d_2>(0));
        final f issuedGroupsFound = f.a(db, "issued_check_groups");
        if (!issuedGroupsExpected.equals(issuedGroupsFound)) {
            return new androidx.room.ca.b_2(false, "issued_check_groups(team.sls.digrass.storage.checks.IssuedCheckGroupEntity).\n Expected:\n" + issuedGroupsExpected + "\n Found:\n" + issuedGroupsFound);
        }
        // Reached only when all fourteen tables match; on success the message is null.
        return new androidx.room.ca.b_2(true, null);
    }
}
