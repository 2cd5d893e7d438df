/*
 * Stores wallet data in a Room database and moves part of it in and out of password-encrypted
 * backup archives. Public methods, most synchronized on the instance, convert between domain
 * objects and Room entities keyed by the hex form of a wallet address. Export packs wallet, check,
 * card, terminal and relation records into six block arrays, encrypts them under a key hashed from
 * the password and a random salt, and leaves one zip in the app files directory. Import must come
 * before restore: importBackup unzips the archive there and lists its wallets, and restoreBackup
 * then decrypts the same extracted file, inserts records for wallets not yet stored, and deletes
 * the file.
 */
package team.sls.digrass.storage;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.crypto.ByteBlock;
import app.crypto.Check;
import core.util.StopWatch;
import crypto.core.IterationCounter;
import app.crypto.aes.AesCipher;
import app.crypto.aes.CipherMode;
import app.crypto.aes.Padding;
import lib.base.crypto.hash.HashComputer;
import platform.core.crypto.hash.Hasher;
import platform.core.data.ByteBlockReader;
import platform.core.data.ByteBlockWriter;

import app.ledger.LedgerClient;

import team.sls.digrass.checks2.KeySet;
import team.sls.digrass.history.HistoryItem;
import team.sls.digrass.notification.NotificationItem;
import team.sls.digrass.storage.db.IssuedCheck;
import team.sls.digrass.storage.db.IssuedCheckGroup;
import team.sls.digrass.storage.db.ReceivedCheck;
import team.sls.digrass.storage.db.ReceivedCheckGroup;
import team.sls.digrass.transfer.Counterparty;
import team.sls.digrass.wallet.AccountInfo;
import team.sls.digrass.wallet.BalanceInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Export and import both delete the top-level entries of the app files directory before writing,
 * so anything else kept in that directory is lost when either runs.
 */
public class BackupManager {

    /**
     * Used for the Room builder and to locate the files directory that holds backup archives.
     */
    private Context context;
    /**
     * One Room instance shared by every method; the methods run their queries on the calling
     * thread.
     */
    private WalletDatabase database;
    /**
     * SimpleDateFormat is not thread-safe, but only exportBackup uses it, and that method holds
     * the instance monitor. The pattern gives backup names with one-second resolution.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());

    public BackupManager(Context context) {
        this.context = context;
        // allowMainThreadQueries lets the synchronous DAO calls below run on the UI thread.
        // fallbackToDestructiveMigration makes Room drop and recreate the tables, losing their
        // data, when the schema version changes and no migration is defined.
        RoomDatabase.Builder<WalletDatabase> builder = Room.databaseBuilder(context, WalletDatabase.class, "WalletDatabase");
        builder.allowMainThreadQueries();
        builder.fallbackToDestructiveMigration();
        this.database = builder.build();
    }

    // Hashes until the time budget or the iteration cap is reached; the counter keeps the number of rounds.
    private ByteBlock deriveKeyCounted(String value, int millis, IterationCounter counter) {

        // Each round hashes the previous digest, starting from the raw bytes of the password plus
        // salt.
        Hasher hasher = new HashComputer();

        ByteBlock key = new ByteBlock(value.getBytes());

        StopWatch timer = new StopWatch();
        // The counter is incremented only after a hash, so when the loop breaks, counter.count
        // equals the number of hashes applied. deriveKey given that same number reproduces this
        // key.
        for (counter.count = 0; ; counter.count++) {
            // The time is checked before each round, and the cap stops the loop after at most
            // 10,000,000 hashes however fast the device is.
            if (timer.elapsed() >= millis) break;
            if (counter.count >= 10000000) break;
            key = hasher.hash(key);
        }

        return key;
    }

    /**
     * Recomputes the key with a fixed round count read from a backup header. For example, a count
     * of 3 yields hash(hash(hash(bytes))). The accepted range 1 to 10,000,000 matches the cap in
     * deriveKeyCounted.
     */
    private ByteBlock deriveKey(String value, int count) {
        Check.require(count > 0 && count <= 10000000, "Wrong iterations number");
        Hasher hasher = new HashComputer();
        ByteBlock hash = new ByteBlock(value.getBytes());
        for (int i = 0; i < count; i++) {
            hash = hasher.hash(hash);
        }

        return hash;
    }

    /**
     * Returns the first entry whose name contains the backup extension, in whatever order
     * listFiles gives. It returns null when nothing matches or the listing itself returns null.
     */
    private File findBackupFile() {
        File[] files = getFilesDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().contains(".digrass")) {
                    return file;
                }
            }
        }

        return null;
    }

    /**
     * Reads the header fields in the order exportBackup wrote them: version, round count, salt,
     * then the ciphertext block. The key only comes out the same when the password equals the one
     * given at export.
     */
    private ByteBlockReader decryptBackup(File backupFile, String password) {
        byte[] bytes = readFileBytes(backupFile);
        ByteBlockReader reader = new ByteBlockReader(new ByteBlock(bytes));

        reader.readInt(); // format version
        int iterations = reader.readInt();
        int randomInt = reader.readInt();

        // The salt is appended as decimal text, exactly as in exportBackup. For example, password
        // "abc" with salt 17 hashes the string "abc17".
        ByteBlock key = deriveKey(password + randomInt, iterations);

        ByteBlock encrypted = reader.readBlock();

        // The mode and padding must match those used in exportBackup. The returned reader is
        // positioned at the first of the six record arrays.
        ByteBlock output = new AesCipher(key).decrypt(
                encrypted,
                CipherMode.CBC,
                Padding.BLOCK
        );

        return new ByteBlockReader(output);
    }

    private byte[] readFileBytes(File file) {
        // The buffer is sized from file.length() cast to int, and a single read call fills it.
        byte[] res = new byte[(int) file.length()];
        try {
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
            inputStream.read(res, 0, res.length);
            inputStream.close();
        } catch (Throwable t) {
            // Any I/O failure is passed to Check.propagate instead of being returned.
            Check.propagate(t);
        }
        return res;
    }

    private void writeBytesToFile(byte[] bytes, File file) {
        try {
            // The FileOutputStream opened below truncates an existing file, so earlier content
            // never survives.
            if (!file.exists()) file.createNewFile();
            try (FileOutputStream stream = new FileOutputStream(file)) {
                stream.write(bytes);
            }
        } catch (Throwable t) {
            Check.propagate(t);
        }
    }

    /**
     * Deletes each direct entry of the files directory. If the directory is missing, it is created
     * instead, so callers can write into it right away.
     */
    private void clearFilesDir() {
        File dir = new File(context.getFilesDir(), "");
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        } else {
            dir.mkdirs();
        }
    }

    private File getFilesDirectory() {
        // A child path of "" resolves to the files directory itself.
        File dir = new File(context.getFilesDir(), "");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Writes each listed file as one flat entry of a new zip at zipFile, copying through a
     * 2048-byte buffer.
     */
    private void zipFiles(String[] files, String zipFile) {
        try {
            int BUFFER = 2048;

            try (ZipOutputStream out = new ZipOutputStream(
                    new BufferedOutputStream(
                            new FileOutputStream(zipFile)))) {

                byte[] data = new byte[BUFFER];
                for (String file : files) {
                    BufferedInputStream origin;

                    FileInputStream fi = new FileInputStream(file);
                    origin = new BufferedInputStream(fi, BUFFER);

                    try {
                        // The entry name keeps only the part after the last slash. For example,
                        // ".../files/backup_x.digrass" becomes "backup_x.digrass", so unzipBackup
                        // places it directly in the files directory.
                        ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));

                        out.putNextEntry(entry);

                        int count;
                        while ((count = origin.read(data, 0, BUFFER)) != -1) {
                            out.write(data, 0, count);
                        }
                    } finally {
                        origin.close();
                    }
                }
            }
        } catch (Throwable t) {
            Check.propagate(t);
        }
    }

    /**
     * Extracts every entry of the zip into the files directory and overwrites files with the same
     * name. findBackupFile later picks up the extracted backup.
     */
    private void unzipBackup(String zipFile) {
        try {
            File dir = getFilesDirectory();
            try (ZipInputStream is = new ZipInputStream(new FileInputStream(zipFile))) {
                // The trailing separator keeps a sibling directory whose name merely starts with
                // the same text from passing the prefix check below.
                String dirPath = dir.getCanonicalPath() + File.separator;
                ZipEntry entry;
                while ((entry = is.getNextEntry()) != null) {
                    String fileName = dir + "/" + entry.getName();
                    // entries that would land outside the files directory are skipped
                    if (!new File(fileName).getCanonicalPath().startsWith(dirPath)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        File entryDir = new File(fileName);
                        if (!entryDir.isDirectory()) {
                            entryDir.mkdirs();
                        }
                        continue;
                    }
                    // Passing false opens the file for overwrite, not append.
                    try (FileOutputStream fos = new FileOutputStream(fileName, false)) {
                        int count;
                        // ZipInputStream.read returns -1 at the end of the current entry, not the
                        // end of the archive, so the loop copies exactly one entry byte by byte.
                        while ((count = is.read()) != -1) {
                            fos.write(count);
                        }
                        is.closeEntry();
                    }
                }
            }
        } catch (Throwable t) {
            Check.propagate(t);
        }
    }

    // ************ РУЧНОЕ СОХРАНЕНИЕ ************

    private ByteBlock[] packWalletRecords(List<CardWrapper> wallets) {
        // One record per wallet: address, phone, label and state. importBackup reads them back as
        // three strings and a block in this order.
        ByteBlock[] blocks = new ByteBlock[wallets.size()];
        int i = 0;
        for (CardWrapper a : wallets) {
            ByteBlockWriter writer = new ByteBlockWriter();

            writer.add(a.walletAddress);
            writer.add(a.phone);
            writer.add(a.label);
            writer.add(a.state);

            blocks[i++] = writer.build();
        }
        return blocks;
    }

    private ByteBlock[] packReceivedCheckRecords(List<CardWrapper> wallets) {
        ByteBlockWriter writer;
        List<ReceivedCheck> checks = new ArrayList<>();
        for (CardWrapper a : wallets) {
            // Collects the received checks of every exported wallet from the database, not from
            // the wrappers.
            checks.addAll(database.receivedCheckDao().findByWalletAddress(a.walletAddress));
        }
        int i = 0;
        ByteBlock[] blocks = new ByteBlock[checks.size()];
        for (ReceivedCheck a : checks) {
            writer = new ByteBlockWriter();
            // The field order, and the encodings the add overloads produce, must match
            // restoreBackup, which reads string, string, number, string, string, block.
            writer.add(a.walletAddress);
            writer.add(a.checkBookId);
            writer.add(a.checkNumber);
            writer.add(a.status);
            writer.add(a.type);
            writer.add(a.dCheck);
            blocks[i++] = writer.build();
        }

        return blocks;
    }

    private ByteBlock[] packIssuedCheckRecords(List<CardWrapper> wallets) {
        ByteBlockWriter writer;
        List<IssuedCheck> checks = new ArrayList<>();
        for (CardWrapper a : wallets) {
            // Issued checks are gathered the same way as received ones and share their record
            // layout.
            checks.addAll(database.issuedCheckDao().findByWalletAddress(a.walletAddress));
        }
        int i = 0;
        ByteBlock[] blocks = new ByteBlock[checks.size()];
        for (IssuedCheck a : checks) {
            writer = new ByteBlockWriter();
            writer.add(a.walletAddress);
            writer.add(a.checkBookId);
            writer.add(a.checkNumber);
            writer.add(a.status);
            writer.add(a.type);
            writer.add(a.dCheck);
            blocks[i++] = writer.build();
        }

        return blocks;
    }

    private ByteBlock[] packCardRecords(List<CardWrapper> wallets) {
        ByteBlockWriter writer;
        List<CardEntity> cards = new ArrayList<>();
        for (CardWrapper a : wallets) {
            // Each wallet has at most one card row here. Wallets without one add no record, so
            // this array can be shorter than the wallet array.
            CardEntity card = database.cardDao().findByWalletAddress(a.walletAddress);
            if (card != null) {
                cards.add(card);
            }
        }
        int i = 0;
        ByteBlock[] blocks = new ByteBlock[cards.size()];
        for (CardEntity a : cards) {
            writer = new ByteBlockWriter();
            writer.add(a.walletAddress);
            writer.add(a.state);
            blocks[i++] = writer.build();
        }

        return blocks;
    }

    private ByteBlock[] packTerminalRecords(List<CardWrapper> wallets) {
        ByteBlockWriter writer;
        List<TerminalEntry> terminals = new ArrayList<>();
        for (CardWrapper a : wallets) {
            // Terminal keys are looked up per wallet, and missing entries are skipped. A record
            // holds the address, the validator private key and the certificate, read back in that
            // order.
            TerminalEntry terminal = database.terminalDao().getTerminal(a.walletAddress);
            if (terminal != null) {
                terminals.add(terminal);
            }
        }
        int i = 0;
        ByteBlock[] blocks = new ByteBlock[terminals.size()];
        for (TerminalEntry a : terminals) {
            writer = new ByteBlockWriter();
            writer.add(a.walletAddress);
            writer.add(a.validatorPrivateKey);
            writer.add(a.validatorCertificate);
            blocks[i++] = writer.build();
        }

        return blocks;

    }

    private ByteBlock[] packRelationRecords(List<CardWrapper> wallets) {
        ByteBlockWriter writer;
        List<EmvWalletRelationEntity> relations = new ArrayList<>();
        for (CardWrapper a : wallets) {
            // Relations are looked up by their walletAddress side, so restoreBackup filters them
            // on that same field.
            List<EmvWalletRelationEntity> walletRelations = database.emvWalletRelationDao().findByWalletAddress(a.walletAddress);
            if (!walletRelations.isEmpty()) {
                relations.addAll(walletRelations);
            }
        }
        int i = 0;
        ByteBlock[] blocks = new ByteBlock[relations.size()];
        for (EmvWalletRelationEntity a : relations) {
            writer = new ByteBlockWriter();

            writer.add(a.emvWalletAddress);
            writer.add(a.walletAddress);
            blocks[i++] = writer.build();
        }

        return blocks;

    }

    /**
     * The six arrays are written in a fixed order: wallets, received checks, issued checks, cards,
     * terminals, relations. importBackup reads only the first, and restoreBackup reads all six in
     * this order, so any change here must be made there too.
     */
    private ByteBlock packAllRecords(List<CardWrapper> all) {
        ByteBlockWriter writer = new ByteBlockWriter();

        writer.add(
                packWalletRecords(all)
        );

        writer.add(
                packReceivedCheckRecords(all)
        );

        writer.add(
                packIssuedCheckRecords(all)
        );

        writer.add(
                packCardRecords(all)
        );

        writer.add(
                packTerminalRecords(all)
        );

        writer.add(
                packRelationRecords(all)
        );

        return writer.build();
    }

    ////////////////////////////////

    public synchronized List<NotificationItem> listNotifications() {
        // Converts every stored notification row to its domain form; it returns an empty list when
        // there are none.
        List<NotificationItem> items = new ArrayList<>();
        for (NotificationEntry entry : database.notificationDao().getAllNotifications()) {
            items.add(entry.toProto());
        }
        return items;
    }

    /**
     * Unpacks an exported archive and returns the wallets found in its first record array, without
     * writing to the database. The extracted backup file stays in the files directory for
     * restoreBackup.
     */
    public List<LedgerClient> importBackup(byte[] backup, String inputPassword) {
        synchronized (this) {
            if (backup != null) {
                // Removes earlier files first, so findBackupFile can only pick up the file from
                // this archive.
                clearFilesDir();
                File dir = getFilesDirectory();

                File tmpZip = new File(dir, "tmp.zip");
                writeBytesToFile(backup, tmpZip);
                unzipBackup(tmpZip.getAbsolutePath());
                // Only the temporary zip is removed. The extracted backup file must remain for
                // restoreBackup.
                tmpZip.delete();
            } else {
                // A null archive is reported through Check.fail instead of touching the files
                // directory.
                Check.fail("Backup file does not exist");
            }

            File file = findBackupFile();
            // An archive without a backup entry yields an empty list, not an error.
            if (file == null) return new ArrayList<>();

            ByteBlockReader bytes = decryptBackup(file, inputPassword);

            List<LedgerClient> wallets = new ArrayList<>();
            for (ByteBlock wallet : bytes.readBlocks()) {
                ByteBlockReader reader = new ByteBlockReader(wallet);

                CardWrapper entry = new CardWrapper();
                entry.walletAddress = reader.readString();
                entry.phone = reader.readString();
                entry.label = reader.readString();
                // The state is read as a block and copied to a byte array, mirroring
                // packWalletRecords.
                entry.state = reader.readBlock().toByteArray();
                wallets.add(entry.toProto());
            }

            return wallets;
        }
    }

    /**
     * Removes all data of the EMV wallet linked to the given address, then the relation rows that
     * point from this address to it. Java monitors are reentrant, so the synchronized calls made
     * inside the transaction don't block.
     */
    public synchronized void deleteLinkedWallet(ByteBlock address) {
        database.runInTransaction(() -> {
            LedgerClient wallet = findEmvWallet(address);
            if (wallet != null) {
                // deleteAllFor receives the EMV wallet's own address, so it clears that wallet's
                // tables, not those of the given address.
                deleteAllFor(wallet.address);
                database.emvWalletRelationDao().deleteByWalletAddress(address.toHex());
            }
        });
    }

    public synchronized void saveLastBlockTime(ByteBlock address, long time) {
        LastBlockEntry entry = new LastBlockEntry();
        entry.walletAddress = address.toHex();
        entry.lastBlockTime = time;
        database.historyDao().insertLastBlockHistory(entry);
    }

    /**
     * Builds entities from the domain checks through fillFrom and hands them to the DAO for
     * deletion.
     */
    public synchronized void deleteReceivedChecks(ByteBlock address, List<team.sls.digrass.checks.Check> checks) {
        List<ReceivedCheck> entities = new ArrayList<>();
        for (team.sls.digrass.checks.Check check : checks) {
            ReceivedCheck entity = new ReceivedCheck();
            entity.fillFrom(address, check);
            entities.add(entity);
        }
        database.receivedCheckDao().deleteAll(entities);
    }

    public synchronized void saveIssuedCheck(ByteBlock address, team.sls.digrass.checks.Check check) {
        IssuedCheck entity = new IssuedCheck();
        entity.fillFrom(address, check);
        // Set after fillFrom so the stored status is always the string form of check.status.
        entity.status = check.status.toString();
        // Uses the DAO's update call, not an insert.
        database.issuedCheckDao().update(entity);
    }

    public synchronized void saveCardState(ByteBlock address, byte[] state) {
        CardEntity entity = new CardEntity();
        entity.walletAddress = address.toHex();
        entity.state = state;
        database.cardDao().insert(entity);
    }

    /**
     * Converts both ledger clients to wrappers and stores one relation built from the pair.
     */
    public synchronized void saveWalletRelation(LedgerClient emvWallet, LedgerClient wallet) {
        database.runInTransaction(() -> {
            CardWrapper emvWrapper = new CardWrapper();
            emvWrapper.fromProto(emvWallet);
            CardWrapper walletWrapper = new CardWrapper();
            walletWrapper.fromProto(wallet);

            EmvWalletRelationEntity relation = new EmvWalletRelationEntity(emvWrapper, walletWrapper);
            database.emvWalletRelationDao().insert(relation);
        });
    }

    /**
     * Exported records cover only the given wallets and the rows tied to their addresses. The
     * result is a zip containing the encrypted backup file, left in the files directory.
     */
    public synchronized void exportBackup(List<LedgerClient> wallets, String outputPassword) {
        List<CardWrapper> all = new ArrayList<>();
        for (LedgerClient a : wallets) {
            CardWrapper wrapper = new CardWrapper();
            wrapper.fromProto(a);
            all.add(wrapper);
        }

        ByteBlock records = packAllRecords(all);

        // Written as the first header field; decryptBackup reads it and discards it.
        int version = 0x1;

        // A fresh salt for each export, so the same password produces a different key every time.
        int randomInt = new SecureRandom().nextInt();

        IterationCounter counter = new IterationCounter();
        // Key stretching is limited to about 500 ms on this device. The rounds actually performed
        // are saved in the header, so a slower device re-derives the same key.
        ByteBlock key = deriveKeyCounted(outputPassword + randomInt, 500, counter);

        ByteBlock output = new AesCipher(key).encrypt(
                records,
                CipherMode.CBC,
                Padding.BLOCK
        );

        // Clearing happens after encryption and before writing, so older backups are removed and
        // the zip becomes the only backup in the directory.
        clearFilesDir();
        File dir = getFilesDirectory();
        String dateName = dateFormat.format(new Date(System.currentTimeMillis()));

        String prefix = dir.getAbsolutePath() + "/backup_" + dateName;
        String backupFileName = prefix + ".digrass";
        String zipFileName = prefix + ".zip";
        ByteBlockWriter writer = new ByteBlockWriter();
        // The header order here (version, rounds, salt, ciphertext) is what decryptBackup expects.
        writer.add(version);
        writer.add(counter.count);
        writer.add(randomInt);
        writer.add(output);

        writer.build().writeToFile(backupFileName);
        zipFiles(new String[]{backupFileName}, zipFileName);
        // Only the zip remains. The plain backup file is needed just long enough to be zipped.
        new File(backupFileName).delete();
    }

    /**
     * Stores terminal keys converted from the key set; findTerminalKeys reads them back.
     */
    public synchronized void saveTerminalKeys(KeySet keySet) {
        TerminalEntry entry = new TerminalEntry();
        entry.fromProto(keySet);
        database.terminalDao().insertTerminal(entry);
    }

    public synchronized void saveAccountInfo(AccountInfo accountInfo, ByteBlock address) {
        AccountEntry entry = new AccountEntry();
        entry.fromProto(accountInfo, address);
        database.accountDao().insertAccount(entry);
    }

    public synchronized void saveBalance(BalanceInfo balanceInfo, ByteBlock address) {
        Balance info = new Balance();
        info.fromPayload(balanceInfo, address);
        database.balanceDao().insertBalance(info);
    }

    /**
     * Adds one history entry; saveHistory below inserts a batch in a single transaction.
     */
    public synchronized void appendHistory(HistoryItem item) {
        HistoryEntry entry = new HistoryEntry();
        entry.fromProto(item);
        database.historyDao().insertHistoryItem(entry);
    }

    public synchronized void saveNotification(NotificationItem item) {
        NotificationEntry entry = new NotificationEntry();
        entry.fromProto(item);
        database.notificationDao().insertNotification(entry);
    }

    public synchronized void saveCounterparty(Counterparty participant) {
        // an existing entry is only overwritten when a label is given
        if (database.counterpartyDao().findCounterparty(participant.walletAddress.toHex(), participant.address.toHex()) != null && participant.phone == null) {
            return;
        }
        // Reached only for a new counterparty or one that has a phone. A null phone is replaced
        // with an empty string before insert.
        if (participant.phone == null) {
            participant.phone = "";
        }
        CounterpartyDao counterpartyDao = database.counterpartyDao();
        CounterpartyEntity entity = new CounterpartyEntity();
        entity.fromProto(participant);
        counterpartyDao.insert(entity);
    }

    /**
     * Needs the backup file that importBackup extracted; without it the method returns 0. The file
     * is deleted once decrypted, so a second call also returns 0.
     */
    public synchronized int restoreBackup(List<LedgerClient> destWallets, String inputPassword) {
        File file = findBackupFile();
        if (file == null) return 0;

        ByteBlockReader bytes = decryptBackup(file, inputPassword);
        file.delete();

        bytes.readBlocks(); // wallet records, the wallets come from destWallets
        // The remaining five arrays are read in packAllRecords order. Each loop reads fields in
        // the order the matching pack method wrote them.
        ByteBlock[] receivedRecords = bytes.readBlocks();

        List<ReceivedCheck> receivedChecks = new ArrayList<>();
        for (ByteBlock record : receivedRecords) {
            ByteBlockReader reader = new ByteBlockReader(record);
            ReceivedCheck entry = new ReceivedCheck();
            entry.walletAddress = reader.readString();
            entry.checkBookId = reader.readString();
            entry.checkNumber = reader.readNumber();
            entry.status = reader.readString();
            entry.type = reader.readString();
            entry.dCheck = reader.readBlock().toByteArray();

            receivedChecks.add(entry);
        }

        ByteBlock[] issuedRecords = bytes.readBlocks();
        List<IssuedCheck> issuedChecks = new ArrayList<>();
        for (ByteBlock a : issuedRecords) {
            ByteBlockReader reader = new ByteBlockReader(a);
            IssuedCheck entry = new IssuedCheck();
            entry.walletAddress = reader.readString();
            entry.checkBookId = reader.readString();
            entry.checkNumber = reader.readNumber();
            entry.status = reader.readString();
            entry.type = reader.readString();
            entry.dCheck = reader.readBlock().toByteArray();

            issuedChecks.add(entry);
        }

        ByteBlock[] cardRecords = bytes.readBlocks();
        List<CardEntity> cards = new ArrayList<>();
        for (ByteBlock a : cardRecords) {
            ByteBlockReader reader = new ByteBlockReader(a);
            CardEntity entry = new CardEntity();
            entry.walletAddress = reader.readString();
            entry.state = reader.readBlock().toByteArray();
            cards.add(entry);
        }

        ByteBlock[] terminalRecords = bytes.readBlocks();
        List<TerminalEntry> terminals = new ArrayList<>();
        for (ByteBlock a : terminalRecords) {
            ByteBlockReader reader = new ByteBlockReader(a);
            TerminalEntry entry = new TerminalEntry();
            entry.walletAddress = reader.readString();
            entry.validatorPrivateKey = reader.readBlock().toByteArray();
            entry.validatorCertificate = reader.readBlock().toByteArray();

            terminals.add(entry);
        }

        ByteBlock[] relationRecords = bytes.readBlocks();
        List<EmvWalletRelationEntity> relationEntities = new ArrayList<>();
        for (ByteBlock a : relationRecords) {
            ByteBlockReader reader = new ByteBlockReader(a);
            EmvWalletRelationEntity entry = new EmvWalletRelationEntity();
            entry.emvWalletAddress = reader.readString();
            entry.walletAddress = reader.readString();

            relationEntities.add(entry);
        }

        // Counts wallets inserted by this call. For example, three destination wallets with one
        // already stored return 2.
        int newWallets = 0;

        for (LedgerClient a : destWallets) {
            CardWrapper wallet = new CardWrapper();
            wallet.fromProto(a);
            // Wallets already in the database are skipped entirely, so their backed-up checks,
            // cards, terminals and relations are ignored and existing rows are never overwritten.
            if (database.walletDao().getWallet(wallet.walletAddress) == null) {
                // addWallet also creates the default balance and notification rows for the wallet.
                addWallet(wallet.toProto());
                newWallets++;

                List<ReceivedCheck> received = new ArrayList<>();
                for (ReceivedCheck b : receivedChecks) {
                    // Records are matched to the wallet by comparing their stored address with the
                    // hex of the ledger client's address.
                    if (b.walletAddress.equals(a.address.toHex())) {
                        received.add(b);
                    }
                }

                database.receivedCheckDao().insertAll(received);
                List<IssuedCheck> issued = new ArrayList<>();

                for (IssuedCheck b : issuedChecks) {
                    if (b.walletAddress.equals(a.address.toHex())) {
                        issued.add(b);
                    }
                }
                database.issuedCheckDao().insertAll(issued);

                List<CardEntity> walletCards = new ArrayList<>();

                for (CardEntity b : cards) {
                    if (b.walletAddress.equals(a.address.toHex())) {
                        walletCards.add(b);
                    }
                }
                database.cardDao().insertAll(walletCards);

                List<TerminalEntry> walletTerminals = new ArrayList<>();
                for (TerminalEntry b : terminals) {
                    if (b.walletAddress.equals(a.address.toHex())) {
                        walletTerminals.add(b);
                    }
                }
                database.terminalDao().insertTerminals(walletTerminals);

                List<EmvWalletRelationEntity> filterRelations = new ArrayList<>();
                for (EmvWalletRelationEntity b : relationEntities) {
                    // Relations are matched on their walletAddress side, the same side
                    // packRelationRecords queried.
                    if (b.walletAddress.equals(a.address.toHex())) {
                        filterRelations.add(b);
                    }
                }
                database.emvWalletRelationDao().insertAll(filterRelations);

            }
        }

        return newWallets;
    }

    public synchronized List<LedgerClient> listWallets() {
        List<LedgerClient> wallets = new ArrayList<>();
        for (CardWrapper wrapper : database.walletDao().getAllWallets()) {
            wallets.add(wrapper.toProto());
        }
        return wallets;
    }

    /**
     * Clears the issued side of a wallet: issued checks, their groups and its card state. Runs in
     * one transaction but without the instance monitor.
     */
    public void clearIssuedChecks(ByteBlock address) {
        database.runInTransaction(() -> {
            String a = address.toHex();
            database.issuedCheckDao().deleteByWalletAddress(a);
            database.issuedCheckGroupDao().deleteByWalletAddress(a);
            database.cardDao().deleteByWalletAddress(a);
        });
    }

    public synchronized void saveReceivedCheck(ByteBlock address, team.sls.digrass.checks.Check check) {
        ReceivedCheck entity = new ReceivedCheck();
        entity.fillFrom(address, check);
        entity.status = check.status.toString();
        database.receivedCheckDao().update(entity);
    }

    /**
     * Changes only the state column of the existing card row; saveCardState inserts a whole row
     * instead.
     */
    public synchronized void updateCardState(ByteBlock address, byte[] state) {
        database.cardDao().updateState(state, address.toHex());
    }

    /**
     * Creates the wallet with default companion rows in one transaction, so a failure leaves no
     * partial wallet. The balance starts from a new BalanceInfo, and the notification from an item
     * built with false.
     */
    public synchronized void addWallet(LedgerClient wallet) {
        database.runInTransaction(() -> {
            CardWrapper wrapper = new CardWrapper();
            wrapper.fromProto(wallet);
            database.walletDao().insertWallet(wrapper);

            Balance info = new Balance();
            info.fromPayload(new BalanceInfo(), wallet.address);
            database.balanceDao().insertBalance(info);

            NotificationEntry notification = new NotificationEntry();
            notification.fromProto(new NotificationItem(wallet.address, false));
            database.notificationDao().insertNotification(notification);
        });
    }

    public synchronized void saveHistory(List<HistoryItem> items) {
        database.runInTransaction(() -> {
            List<HistoryEntry> entries = new ArrayList<>();
            for (HistoryItem item : items) {
                HistoryEntry entry = new HistoryEntry();
                entry.fromProto(item);
                entries.add(entry);
            }
            database.historyDao().insertHistoryItems(entries);
        });
    }

    /**
     * Clears the received side of a wallet: received checks, their groups and its terminal keys.
     * Runs in one transaction but without the instance monitor.
     */
    public void clearReceivedChecks(ByteBlock address) {
        database.runInTransaction(() -> {
            String a = address.toHex();
            database.receivedCheckDao().deleteByWalletAddress(a);
            database.receivedCheckGroupDao().deleteByWalletAddress(a);
            database.terminalDao().deleteTerminal(a);
        });
    }

    /**
     * Deletes the wallet and, if one is linked, its EMV wallet from every per-wallet table, all in
     * one transaction so partial deletion can't be committed.
     */
    public synchronized void deleteAllFor(ByteBlock address) {
        database.runInTransaction(() -> {
            List<String> addresses = new ArrayList<>();
            addresses.add(address.toHex());
            LedgerClient wallet = findEmvWallet(address);
            if (wallet != null) {
                addresses.add(wallet.address.toHex());
                // Relation rows are keyed by the parent address, so one delete removes the link
                // before both wallets' data is cleared.
                database.emvWalletRelationDao().deleteByWalletAddress(address.toHex());
            }

            for (String a : addresses) {
                database.walletDao().deleteWallet(a);
                database.balanceDao().deleteBalance(a);
                database.notificationDao().deleteNotification(a);
                database.historyDao().deleteLastBlockHistoryByWallet(a);
                database.historyDao().deleteHistoryByWallet(a);
                database.counterpartyDao().deleteCounterpartiesByWallet(a);
                database.accountDao().deleteAccount(a);
                database.receivedCheckDao().deleteByWalletAddress(a);
                database.receivedCheckGroupDao().deleteByWalletAddress(a);
                database.issuedCheckDao().deleteByWalletAddress(a);
                database.issuedCheckGroupDao().deleteByWalletAddress(a);
                database.cardDao().deleteByWalletAddress(a);
                database.terminalDao().deleteTerminal(a);
            }

        });
    }

    /**
     * Inserts a new group, stamps its generated id on each check, then inserts the checks in the
     * same transaction. The groupId of the caller's Check objects is changed as a side effect.
     */
    public synchronized void saveIssuedCheckGroup(ByteBlock address, List<team.sls.digrass.checks.Check> checks) {
        database.runInTransaction(() -> {
            IssuedCheckGroup group = new IssuedCheckGroup();
            group.walletAddress = address.toHex();
            long groupId = database.issuedCheckGroupDao().insertAndGetId(group);
            List<IssuedCheck> entities = new ArrayList<>();
            for (team.sls.digrass.checks.Check check : checks) {
                check.groupId = groupId;
                IssuedCheck entity = new IssuedCheck();
                entity.fillFrom(address, check);
                entities.add(entity);
            }
            database.issuedCheckDao().insertAll(entities);
        });
    }

    /**
     * Returns null when no account row exists for the address.
     */
    public synchronized AccountInfo getAccountInfo(ByteBlock address) {
        AccountEntry entry = database.accountDao().getAccount(address.toHex());
        return entry != null ? entry.toProto() : null;
    }

    /**
     * Same group-then-checks sequence as saveIssuedCheckGroup, applied to received checks.
     */
    public synchronized void saveReceivedCheckGroup(ByteBlock address, List<team.sls.digrass.checks.Check> checks) {
        database.runInTransaction(() -> {
            ReceivedCheckGroup group = new ReceivedCheckGroup();
            group.walletAddress = address.toHex();
            long groupId = database.receivedCheckGroupDao().insertAndGetId(group);
            List<ReceivedCheck> entities = new ArrayList<>();
            for (team.sls.digrass.checks.Check check : checks) {
                check.groupId = groupId;
                ReceivedCheck entity = new ReceivedCheck();
                entity.fillFrom(address, check);
                entities.add(entity);
            }
            database.receivedCheckDao().insertAll(entities);
        });
    }

    /**
     * Returns null when no balance row exists. addWallet creates one for every wallet it adds.
     */
    public synchronized BalanceInfo getBalance(ByteBlock address) {
        Balance balance = database.balanceDao().getBalance(address.toHex());
        if (balance != null) {
            return balance.toPayload();
        }
        return null;
    }

    /**
     * Returns null when the wallet has no card row, otherwise the stored state array.
     */
    public synchronized byte[] findCardState(ByteBlock address) {
        CardEntity entity = database.cardDao().findByWalletAddress(address.toHex());
        if (entity == null) {
            return null;
        }
        return entity.state;
    }

    public synchronized List<Counterparty> listCounterparties(ByteBlock address) {
        List<Counterparty> counterparties = new ArrayList<>();
        for (CounterpartyEntity entry : database.counterpartyDao().findCounterpartiesByWallet(address.toHex())) {
            counterparties.add(entry.toProto());
        }
        return counterparties;
    }

    /**
     * Follows the relation from a parent address to its EMV wallet. If several relations exist
     * only the first is used. It returns null when no relation exists or the linked wallet row is
     * missing.
     */
    public synchronized LedgerClient findEmvWallet(ByteBlock address) {
        List<EmvWalletRelationEntity> entities = database.emvWalletRelationDao().findByWalletAddress(address.toHex());

        if (entities.isEmpty()) {
            return null;
        }
        EmvWalletRelationEntity relation = entities.get(0);

        CardWrapper wrapper = database.walletDao().getWallet(relation.emvWalletAddress);
        if (wrapper != null) {
            return wrapper.toProto();
        }
        return null;
    }

    public synchronized List<HistoryItem> listHistory(ByteBlock address) {
        List<HistoryItem> items = new ArrayList<>();
        for (HistoryEntry entry : database.historyDao().findHistoryByWallet(address.toHex())) {
            items.add(entry.toProto());
        }
        return items;
    }

    public synchronized List<team.sls.digrass.checks.Check> listIssuedChecks(ByteBlock address) {
        List<team.sls.digrass.checks.Check> checks = new ArrayList<>();
        for (IssuedCheck entity : database.issuedCheckDao().findByWalletAddress(address.toHex())) {
            checks.add(entity.toDomain());
        }

        // Reverses the order in which the DAO returns the rows.
        Collections.reverse(checks);

        return checks;
    }

    /**
     * Returns 0 when no time is stored, so callers see no difference between a missing entry and a
     * stored zero.
     */
    public synchronized long getLastBlockTime(ByteBlock address) {
        LastBlockEntry entry = database.historyDao().findLastBlockHistory(address.toHex());
        if (entry != null) {
            return entry.lastBlockTime;
        }
        return 0L;
    }

    public synchronized NotificationItem findNotification(ByteBlock address) {
        NotificationEntry entry = database.notificationDao().getNotification(address.toHex());
        if (entry != null) {
            return entry.toProto();
        }
        return null;
    }

    /**
     * Same conversion and reversal as listIssuedChecks, for received checks.
     */
    public synchronized List<team.sls.digrass.checks.Check> listReceivedChecks(ByteBlock address) {
        List<team.sls.digrass.checks.Check> checks = new ArrayList<>();
        for (ReceivedCheck entity : database.receivedCheckDao().findByWalletAddress(address.toHex())) {
            checks.add(entity.toDomain());
        }

        Collections.reverse(checks);

        return checks;
    }

    /**
     * Returns null when no terminal keys are stored for the address.
     */
    public synchronized KeySet findTerminalKeys(ByteBlock address) {
        TerminalEntry entry = database.terminalDao().getTerminal(address.toHex());
        if (entry == null) {
            return null;
        }
        return entry.toProto();
    }

    public synchronized LedgerClient getWallet(ByteBlock address) {
        CardWrapper wallet = database.walletDao().getWallet(address.toHex());
        if (wallet != null) {
            return wallet.toProto();
        }
        return null;
    }

    /**
     * The inverse of findEmvWallet: it looks up relations by EMV address and returns the first
     * parent wallet, or null when there is no relation or no parent row.
     */
    public synchronized LedgerClient findParentWallet(ByteBlock address) {
        List<EmvWalletRelationEntity> relations = database.emvWalletRelationDao().findByEmvWalletAddress(address.toHex());
        if (relations.isEmpty()) {
            return null;
        }
        EmvWalletRelationEntity emvWalletRelation = relations.get(0);
        CardWrapper entity = database.walletDao().getWallet(emvWalletRelation.walletAddress);
        if (entity != null) {
            return entity.toProto();
        }
        return null;
    }

}
