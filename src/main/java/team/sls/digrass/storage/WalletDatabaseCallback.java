/*
 * Defines the wallet database schema as raw SQL and passes open-helper lifecycle events on to the
 * database's registered callbacks. createAllTables builds each table and writes the identity row
 * into room_master_table. dropAllTables removes the same data tables. onValidateSchema rebuilds
 * the expected shape of each table as a TableInfo and compares it with what TableInfo.read finds
 * in db. onCreate, onOpen and dropAllTables each walk the shared callbacks() list of database, and
 * onOpen must hand db to database.open before that walk. The CREATE statements and the column maps
 * in onValidateSchema describe one schema, so a change to one needs the matching change to the
 * other or validation fails.
 */
package team.sls.digrass.storage;

import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Schema steps for the wallet database: creating, dropping and checking fourteen tables, and
 * passing the db handle on to each Room callback (database.callbacks()) at three points.
 */
class WalletDatabaseCallback extends androidx.room.RoomOpenHelper.Delegate {
    /**
     * The generated database object shared by every hook below; only its callbacks() list and its
     * open(db) method are used here.
     */
    final WalletDatabase_Impl database;

    /**
     * version is handed to the Room Delegate base, which keeps it as the schema version this
     * delegate belongs to.
     */
    WalletDatabaseCallback(final WalletDatabase_Impl impl, final int version) {
        super(version);
        this.database = impl;
    }

    /**
     * IF NOT EXISTS turns each statement into a no-op for a table that is already present, so
     * existing rows survive. An existing table with different columns is left untouched, and only
     * onValidateSchema would report it.
     */
    @Override
    public void createAllTables(final androidx.sqlite.db.SupportSQLiteDatabase db) {
        // wallets keys on address alone, so a second row with the same address conflicts with the
        // first; pam, phone and privateKey accept null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `wallets` (`address` TEXT NOT NULL, `pam` TEXT, `phone` TEXT, `privateKey` BLOB, PRIMARY KEY(`address`))");
        // The composite key lets one emvWalletAddress pair with many walletAddress values and the
        // reverse, but each pair is stored at most once.
        db.execSQL("CREATE TABLE IF NOT EXISTS `emvWalletRelations` (`emvWalletAddress` TEXT NOT NULL, `walletAddress` TEXT NOT NULL, PRIMARY KEY(`emvWalletAddress`, `walletAddress`))");
        // accounts, balances, notifications, lastBlockHistory, cards and terminals all key on
        // walletAddress alone, so each holds at most one row per wallet.
        db.execSQL("CREATE TABLE IF NOT EXISTS `accounts` (`walletAddress` TEXT NOT NULL, `account` BLOB, PRIMARY KEY(`walletAddress`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `balances` (`walletAddress` TEXT NOT NULL, `balanceInfo` TEXT, PRIMARY KEY(`walletAddress`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`walletAddress` TEXT NOT NULL, `hasUpdates` INTEGER NOT NULL, PRIMARY KEY(`walletAddress`))");
        // history is keyed on userSignature plus walletAddress, so the same signature can be
        // stored once for each wallet; time is required but is not part of the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`userSignature` TEXT NOT NULL, `walletAddress` TEXT NOT NULL, `time` INTEGER NOT NULL, `historyItem` TEXT, PRIMARY KEY(`userSignature`, `walletAddress`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `lastBlockHistory` (`walletAddress` TEXT NOT NULL, `lastBlockTime` INTEGER NOT NULL, PRIMARY KEY(`walletAddress`))");
        // counterparties holds one row per wallet and counterpartyAddress pair, and
        // counterpartyPhone must be non-null even though it lies outside the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `counterparties` (`walletAddress` TEXT NOT NULL, `counterpartyAddress` TEXT NOT NULL, `counterpartyPhone` TEXT NOT NULL, `counterpartyAccount` BLOB, PRIMARY KEY(`walletAddress`, `counterpartyAddress`))");
        // cards has exactly the two columns that CardInsertAdapter binds. Because walletAddress is
        // the only key column, that adapter's INSERT OR REPLACE overwrites the existing row for an
        // address instead of adding a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cards` (`walletAddress` TEXT NOT NULL, `state` BLOB, PRIMARY KEY(`walletAddress`))");
        // Three-column key: one row for each walletAddress, checkBookId and checkNumber
        // combination. groupId is a plain NOT NULL integer with no FOREIGN KEY clause tying it to
        // the group tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `received_checks` (`walletAddress` TEXT NOT NULL, `checkBookId` TEXT NOT NULL, `checkNumber` INTEGER NOT NULL, `status` TEXT, `type` TEXT, `dCheck` BLOB, `groupId` INTEGER NOT NULL, PRIMARY KEY(`walletAddress`, `checkBookId`, `checkNumber`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `issued_checks` (`walletAddress` TEXT NOT NULL, `checkBookId` TEXT NOT NULL, `checkNumber` INTEGER NOT NULL, `status` TEXT, `type` TEXT, `dCheck` BLOB, `groupId` INTEGER NOT NULL, PRIMARY KEY(`walletAddress`, `checkBookId`, `checkNumber`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `terminals` (`walletAddress` TEXT NOT NULL, `validatorPrivateKey` BLOB, `validatorCertificate` BLOB, PRIMARY KEY(`walletAddress`))");
        // AUTOINCREMENT makes SQLite hand out ids that keep rising and are not reused after rows
        // are deleted, unlike a plain INTEGER PRIMARY KEY.
        db.execSQL("CREATE TABLE IF NOT EXISTS `received_check_groups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `walletAddress` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `issued_check_groups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `walletAddress` TEXT NOT NULL)");
        // room_master_table holds the identity row that Room reads when the database opens; it is
        // created here but is neither dropped nor validated by this class.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under id 42, so running createAllTables again
        // rewrites the hash rather than failing on the primary key.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '100e2f08d4f6b646511156eea08cd9f4')");
    }

    /**
     * Drops the data tables but not room_master_table, then calls onDestructiveMigration(db) on each
     * callback. Every drop finishes before the first entry runs; a null list skips the loop.
     */
    @Override
    public void dropAllTables(final androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Dropping loses every row, and nothing is copied out first. IF EXISTS lets the sequence
        // run on a database that lacks some of these tables.
        db.execSQL("DROP TABLE IF EXISTS `wallets`");
        db.execSQL("DROP TABLE IF EXISTS `emvWalletRelations`");
        db.execSQL("DROP TABLE IF EXISTS `accounts`");
        db.execSQL("DROP TABLE IF EXISTS `balances`");
        db.execSQL("DROP TABLE IF EXISTS `notifications`");
        db.execSQL("DROP TABLE IF EXISTS `history`");
        db.execSQL("DROP TABLE IF EXISTS `lastBlockHistory`");
        db.execSQL("DROP TABLE IF EXISTS `counterparties`");
        db.execSQL("DROP TABLE IF EXISTS `cards`");
        db.execSQL("DROP TABLE IF EXISTS `received_checks`");
        db.execSQL("DROP TABLE IF EXISTS `issued_checks`");
        db.execSQL("DROP TABLE IF EXISTS `terminals`");
        db.execSQL("DROP TABLE IF EXISTS `received_check_groups`");
        db.execSQL("DROP TABLE IF EXISTS `issued_check_groups`");
        // The list is fetched through callbacks() for the null check, for size and for each get(i)
        // rather than held in a local variable, so these loops depend on it returning the same
        // list every time.
        if (this.database.callbacks() != null) {
            // size is read once, so entries added while the loop runs are not visited.
            for (int size = this.database.callbacks().size(), i = 0; i < size; ++i) {
                this.database.callbacks().get(i).onDestructiveMigration(db);
            }
        }
    }

    /**
     * Calls onCreate(db) on every callback in list order; a null list means nothing runs.
     */
    @Override
    public void onCreate(final androidx.sqlite.db.SupportSQLiteDatabase db) {
        if (this.database.callbacks() != null) {
            for (int size = this.database.callbacks().size(), i = 0; i < size; ++i) {
                this.database.callbacks().get(i).onCreate(db);
            }
        }
    }

    /**
     * database.open(db) stores this db and starts the invalidation tracker before the callbacks
     * run.
     */
    @Override
    public void onOpen(final androidx.sqlite.db.SupportSQLiteDatabase db) {
        this.database.open(db);
        // Running this loop before database.open(db) would give callbacks a database object that
        // has not yet stored this db.
        if (this.database.callbacks() != null) {
            for (int size = this.database.callbacks().size(), i = 0; i < size; ++i) {
                this.database.callbacks().get(i).onOpen(db);
            }
        }
    }

    /**
     * Empty: no work is done once migrations have finished.
     */
    @Override
    public void onPostMigrate(final androidx.sqlite.db.SupportSQLiteDatabase db) {

    }

    /**
     * Before migrations run, DBUtil.dropFtsSyncTriggers removes any Room FTS sync triggers found
     * in db. None of the tables created above is an FTS table.
     */
    @Override
    public void onPreMigrate(final androidx.sqlite.db.SupportSQLiteDatabase db) {
        androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
    }

    // Compares each table found in the database with the expected columns.
    @Override
    public androidx.room.RoomOpenHelper.ValidationResult onValidateSchema(final androidx.sqlite.db.SupportSQLiteDatabase db) {
        // TableInfo.Column takes the name, the SQL type, notNull, the primary key position (0 for
        // a non-key column, 1 and up for its place in the key) and a null default. The HashMap
        // capacity only sizes the map and does not limit its entries.
        final HashMap<String, TableInfo.Column> walletsColumns = new HashMap<String, TableInfo.Column>(4);
        walletsColumns.put("address", new TableInfo.Column("address", "TEXT", true, 1, null, 1));
        walletsColumns.put("pam", new TableInfo.Column("pam", "TEXT", false, 0, null, 1));
        walletsColumns.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, 1));
        walletsColumns.put("privateKey", new TableInfo.Column("privateKey", "BLOB", false, 0, null, 1));
        // The empty foreign-key set means the table found in db must declare no foreign keys for
        // equals to succeed.
        final TableInfo walletsExpected = new TableInfo("wallets", walletsColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // read describes the table as it actually is in db, not as createAllTables would make it.
        final TableInfo walletsFound = TableInfo.read(db, "wallets");
        // The first mismatch returns at once, so no later table is compared and the message names
        // only that one table.
        if (!walletsExpected.equals(walletsFound)) {
            return new androidx.room.RoomOpenHelper.ValidationResult(false, "wallets(team.sls.digrass.storage.WalletEntity).\n Expected:\n" + walletsExpected + "\n Found:\n" + walletsFound);
        }
        // Key positions 1 and 2 follow the column order in this table's PRIMARY KEY clause in
        // createAllTables.
        final HashMap<String, TableInfo.Column> relationsColumns = new HashMap<String, TableInfo.Column>(2);
        relationsColumns.put("emvWalletAddress", new TableInfo.Column("emvWalletAddress", "TEXT", true, 1, null, 1));
        relationsColumns.put("walletAddress", new TableInfo.Column("walletAddress", "TEXT", true, 2, null, 1));
        final TableInfo relationsExpected = new TableInfo("emvWalletRelations", relationsColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo relationsFound = TableInfo.read(db, "emvWalletRelations");
        if (!relationsExpected.equals(relationsFound)) {
            return new androidx.room.RoomOpenHelper.ValidationResult(false, "emvWalletRelations(team.sls.digrass.storage.EmvWalletRelationEntity).\n Expected:\n" + relationsExpected + "\n Found:\n" + relationsFound);
        }
        final HashMap<String, TableInfo.Column> accountsColumns = new HashMap<String, TableInfo.Column>(2);
        accountsColumns.put("walletAddress", new TableInfo.Column("walletAddress", "TEXT", true, 1, null, 1));
        accountsColumns.put("account", new TableInfo.Column("account", "BLOB", false, 0, null, 1));
        final TableInfo accountsExpected = new TableInfo("accounts", accountsColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo accountsFound = TableInfo.read(db, "accounts");
        if (!accountsExpected.equals(accountsFound)) {
            return new androidx.room.RoomOpenHelper.ValidationResult(false, "accounts(team.sls.digrass.storage.AccountEntity).\n Expected:\n" + accountsExpected + "\n Found:\n" + accountsFound);
        }
        final HashMap<String, TableInfo.Column> balancesColumns = new HashMap<String, TableInfo.Column>(2);
        balancesColumns.put("walletAddress", new TableInfo.Column("walletAddress", "TEXT", true, 1, null, 1));
        balancesColumns.put("balanceInfo", new TableInfo.Column("balanceInfo", "TEXT", false, 0, null, 1));
        final TableInfo balancesExpected = new TableInfo("balances", balancesColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo balancesFound = TableInfo.read(db, "balances");
        if (!balancesExpected.equals(balancesFound)) {
            return new androidx.room.RoomOpenHelper.ValidationResult(false, "balances(team.sls.digrass.storage.BalanceEntity).\n Expected:\n" + balancesExpected + "\n Found:\n" + balancesFound);
        }
        // hasUpdates is INTEGER NOT NULL but is not a key, so it carries notNull true with
        // position 0.
        final HashMap<String, TableInfo.Column> notificationsColumns = new HashMap<String, TableInfo.Column>(2);
        notificationsColumns.put("walletAddress", new TableInfo.Column("walletAddress", "TEXT", true, 1, null, 1));
        notificationsColumns.put("hasUpdates", new TableInfo.Column("hasUpdates", "INTEGER", true, 0, null, 1));
        final TableInfo notificationsExpected = new TableInfo("notifications", notificationsColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo notificationsFound = TableInfo.read(db, "notifications");
        if (!notificationsExpected.equals(notificationsFound)) {
            return new androidx.room.RoomOpenHelper.ValidationResult(false, "notifications(team.sls.digrass.storage.NotificationEntity).\n Expected:\n" + notificationsExpected + "\n Found:\n" + notificationsFound);
        }
        // time is likewise notNull true at position 0, while userSignature and walletAddress take
        // key positions 1 and 2.
        final HashMap<String, TableInfo.Column> historyColumns = new HashMap<String, TableInfo.Column>(4);
        historyColumns.put("userSignature", new TableInfo.Column("userSignature", "TEXT", true, 1, null, 1));
        historyColumns.put("walletAddress", new TableInfo.Column("walletAddress", "TEXT", true, 2, null, 1));
        historyColumns.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        historyColumns.put("historyItem", new TableInfo.Column("historyItem", "TEXT", false, 0, null, 1));
        final TableInfo historyExpected = new TableInfo("history", historyColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo historyFound = TableInfo.read(db, "history");
        if (!historyExpected.equals(historyFound)) {
            return new androidx.room.RoomOpenHelper.ValidationResult(false, "history(team.sls.digrass.storage.HistoryEntity).\n Expected:\n" + historyExpected + "\n Found:\n" + historyFound);
        }
        final HashMap<String, TableInfo.Column> lastBlockColumns = new HashMap<String, TableInfo.Column>(2);
        lastBlockColumns.put("walletAddress", new TableInfo.Column("walletAddress", "TEXT", true, 1, null, 1));
        lastBlockColumns.put("lastBlockTime", new TableInfo.Column("lastBlockTime", "INTEGER", true, 0, null, 1));
        final TableInfo lastBlockExpected = new TableInfo("lastBlockHistory", lastBlockColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo lastBlockFound = TableInfo.read(db, "lastBlockHistory");
        if (!lastBlockExpected.equals(lastBlockFound)) {
            return new androidx.room.RoomOpenHelper.ValidationResult(false, "lastBlockHistory(team.sls.digrass.storage.LastBlockHistoryEntity).\n Expected:\n" + lastBlockExpected + "\n Found:\n" + lastBlockFound);
        }
        // counterpartyPhone is checked as non-null, to match its NOT NULL in createAllTables, even
        // though it has key position 0.
        final HashMap<String, TableInfo.Column> counterpartiesColumns = new HashMap<String, TableInfo.Column>(4);
        counterpartiesColumns.put("walletAddress", new TableInfo.Column("walletAddress", "TEXT", true, 1, null, 1));
        counterpartiesColumns.put("counterpartyAddress", new TableInfo.Column("counterpartyAddress", "TEXT", true, 2, null, 1));
        counterpartiesColumns.put("counterpartyPhone", new TableInfo.Column("counterpartyPhone", "TEXT", true, 0, null, 1));
        counterpartiesColumns.put("counterpartyAccount", new TableInfo.Column("counterpartyAccount", "BLOB", false, 0, null, 1));
        final TableInfo counterpartiesExpected = new TableInfo("counterparties", counterpartiesColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo counterpartiesFound = TableInfo.read(db, "counterparties");
        if (!counterpartiesExpected.equals(counterpartiesFound)) {
            return new androidx.room.RoomOpenHelper.ValidationResult(false, "counterparties(team.sls.digrass.storage.CounterpartyEntity).\n Expected:\n" + counterpartiesExpected + "\n Found:\n" + counterpartiesFound);
        }
        // These entries must match the INSERT in CardInsertAdapter: walletAddress is the non-null
        // key at position 1, and state is a nullable BLOB, which is why bind may write null to
        // position 2.
        final HashMap<String, TableInfo.Column> cardsColumns = new HashMap<String, TableInfo.Column>(2);
        cardsColumns.put("walletAddress", new TableInfo.Column("walletAddress", "TEXT", true, 1, null, 1));
        cardsColumns.put("state", new TableInfo.Column("state", "BLOB", false, 0, null, 1));
        final TableInfo cardsExpected = new TableInfo("cards", cardsColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo cardsFound = TableInfo.read(db, "cards");
        // Example: if cards existed in db with state declared TEXT, the found column's type
        // differs, equals is false, and the result is false with Expected showing BLOB and Found
        // showing TEXT; received_checks and the tables after it are then never compared.
        if (!cardsExpected.equals(cardsFound)) {
            return new androidx.room.RoomOpenHelper.ValidationResult(false, "cards(team.sls.digrass.storage.CardEntity).\n Expected:\n" + cardsExpected + "\n Found:\n" + cardsFound);
        }
        // Capacity 7 equals the column count; the three key columns take positions 1, 2 and 3 in
        // the order of their PRIMARY KEY clause.
        final HashMap<String, TableInfo.Column> receivedChecksColumns = new HashMap<String, TableInfo.Column>(7);
        receivedChecksColumns.put("walletAddress", new TableInfo.Column("walletAddress", "TEXT", true, 1, null, 1));
        receivedChecksColumns.put("checkBookId", new TableInfo.Column("checkBookId", "TEXT", true, 2, null, 1));
        receivedChecksColumns.put("checkNumber", new TableInfo.Column("checkNumber", "INTEGER", true, 3, null, 1));
        receivedChecksColumns.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        receivedChecksColumns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        receivedChecksColumns.put("dCheck", new TableInfo.Column("dCheck", "BLOB", false, 0, null, 1));
        receivedChecksColumns.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, 1));
        final TableInfo receivedChecksExpected = new TableInfo("received_checks", receivedChecksColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo receivedChecksFound = TableInfo.read(db, "received_checks");
        if (!receivedChecksExpected.equals(receivedChecksFound)) {
            return new androidx.room.RoomOpenHelper.ValidationResult(false, "received_checks(team.sls.digrass.storage.checks.ReceivedCheckEntity).\n Expected:\n" + receivedChecksExpected + "\n Found:\n" + receivedChecksFound);
        }
        // issued_checks is checked against the same layout as received_checks; only the table name
        // and the entity class in the message differ.
        final HashMap<String, TableInfo.Column> issuedChecksColumns = new HashMap<String, TableInfo.Column>(7);
        issuedChecksColumns.put("walletAddress", new TableInfo.Column("walletAddress", "TEXT", true, 1, null, 1));
        issuedChecksColumns.put("checkBookId", new TableInfo.Column("checkBookId", "TEXT", true, 2, null, 1));
        issuedChecksColumns.put("checkNumber", new TableInfo.Column("checkNumber", "INTEGER", true, 3, null, 1));
        issuedChecksColumns.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        issuedChecksColumns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        issuedChecksColumns.put("dCheck", new TableInfo.Column("dCheck", "BLOB", false, 0, null, 1));
        issuedChecksColumns.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, 1));
        final TableInfo issuedChecksExpected = new TableInfo("issued_checks", issuedChecksColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo issuedChecksFound = TableInfo.read(db, "issued_checks");
        if (!issuedChecksExpected.equals(issuedChecksFound)) {
            return new androidx.room.RoomOpenHelper.ValidationResult(false, "issued_checks(team.sls.digrass.storage.checks.IssuedCheckEntity).\n Expected:\n" + issuedChecksExpected + "\n Found:\n" + issuedChecksFound);
        }
        final HashMap<String, TableInfo.Column> terminalsColumns = new HashMap<String, TableInfo.Column>(3);
        terminalsColumns.put("walletAddress", new TableInfo.Column("walletAddress", "TEXT", true, 1, null, 1));
        terminalsColumns.put("validatorPrivateKey", new TableInfo.Column("validatorPrivateKey", "BLOB", false, 0, null, 1));
        terminalsColumns.put("validatorCertificate", new TableInfo.Column("validatorCertificate", "BLOB", false, 0, null, 1));
        final TableInfo terminalsExpected = new TableInfo("terminals", terminalsColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo terminalsFound = TableInfo.read(db, "terminals");
        if (!terminalsExpected.equals(terminalsFound)) {
            return new androidx.room.RoomOpenHelper.ValidationResult(false, "terminals(team.sls.digrass.storage.TerminalEntity).\n Expected:\n" + terminalsExpected + "\n Found:\n" + terminalsFound);
        }
        final HashMap<String, TableInfo.Column> receivedGroupsColumns = new HashMap<String, TableInfo.Column>(2);
        // id is checked as a non-null INTEGER key at position 1. AUTOINCREMENT is not a property
        // of TableInfo.Column, so it is not compared.
        receivedGroupsColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        receivedGroupsColumns.put("walletAddress", new TableInfo.Column("walletAddress", "TEXT", true, 0, null, 1));
        final TableInfo receivedGroupsExpected = new TableInfo("received_check_groups", receivedGroupsColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo receivedGroupsFound = TableInfo.read(db, "received_check_groups");
        if (!receivedGroupsExpected.equals(receivedGroupsFound)) {
            return new androidx.room.RoomOpenHelper.ValidationResult(false, "received_check_groups(team.sls.digrass.storage.checks.ReceivedCheckGroupEntity).\n Expected:\n" + receivedGroupsExpected + "\n Found:\n" + receivedGroupsFound);
        }
        final HashMap<String, TableInfo.Column> issuedGroupsColumns = new HashMap<String, TableInfo.Column>(2);
        issuedGroupsColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        issuedGroupsColumns.put("walletAddress", new TableInfo.Column("walletAddress", "TEXT", true, 0, null, 1));
        final TableInfo issuedGroupsExpected = new TableInfo("issued_check_groups", issuedGroupsColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo issuedGroupsFound = TableInfo.read(db, "issued_check_groups");
        if (!issuedGroupsExpected.equals(issuedGroupsFound)) {
            return new androidx.room.RoomOpenHelper.ValidationResult(false, "issued_check_groups(team.sls.digrass.storage.checks.IssuedCheckGroupEntity).\n Expected:\n" + issuedGroupsExpected + "\n Found:\n" + issuedGroupsFound);
        }
        // Reached only when all fourteen tables match; the message is null because there is
        // nothing to report.
        return new androidx.room.RoomOpenHelper.ValidationResult(true, null);
    }
}
