package app.card;

import app.crypto.ByteBlock;
import app.crypto.Check;
import app.ixbevio.ApduCommand;
import app.ixbevio.ApduResponse;
import card.applet.CardApplet;
import card.applet.CardInstance;
import lib.base.crypto.hash.HashComputer;
import lib.base.crypto.sign.SignatureVerifier;
import platform.core.data.ByteBlockWriter;
import platform.core.data.ByteBlockReader;
import lib.core.codec.Stateful;
import platform.core.ItemList;
import platform.core.crypto.signature.scheme.impl.SigningAlgorithm;

import java.util.ArrayList;
import java.util.List;

/**
 * The cheque applet: a CardInstance package (A000000487F9) whose instance (A000000487F901) holds the
 * card key pair, its CardCertificate, the issuer (service) key and the loaded cheque books, and
 * issues signed DChecks. CardSession is its terminal side. Commands, CLA 80 (SW 9000 on success):
 * <pre>
 * GET DATA      80 CA p1p2       0101 ASN (certificate serial, 8 B), 0102 balance (8 B), 0103 card
 *                                certificate (194 B), 0106 record count (4 B)
 * PUT DATA      80 DA p1p2 data  0103 card certificate, 0104 cheque book (193 B), 0105 issuer key
 *                                (key index 1 B ‖ key); personalisation, sent by the service
 * GENERATE KEY  80 46 00 00      new card key pair (only before the certificate); returns the public key
 * VERIFY CERT   80 2A 00 00 data the terminal's ValidatorCertificate (218 B), checked with the issuer key
 * GET CHALLENGE 80 84 00 00      16 random bytes rc
 * MUTUAL AUTH   80 82 00 00 data rt (16) ‖ terminal signature over H(rc ‖ rt); returns the card's
 *                                signature over H(rt ‖ rc)
 * ISSUE         80 44 00 00 data amount (8) ‖ time ms (8), after MUTUAL AUTH: one DCheck for up to
 *                                amount, made out to the terminal (its certificate's dataHash)
 * READ RECORD   80 B2 p1p2       the issued DCheck number p1p2 (log of every cheque issued)
 * ERASE RECORDS 80 0E 00 00      empties that log
 * </pre>
 * A cheque book's value is its bookType read as an 8-byte big-endian amount (covered by the
 * issuer's signature); each cheque takes the next cheque number of a book and draws on its value.
 */
public class SecureChannel implements CardInstance {
    public static final ByteBlock PACKAGE_AID = ByteBlock.fromHex("A000000487F9");
    public static final ByteBlock INSTANCE_AID = ByteBlock.fromHex("A000000487F901");
    public static final int CLA = 0x80, GET_DATA = 0xCA, PUT_DATA = 0xDA, GENERATE_KEY = 0x46, VERIFY_CERTIFICATE = 0x2A,
            GET_CHALLENGE = 0x84, MUTUAL_AUTHENTICATE = 0x82, ISSUE = 0x44, READ_RECORD = 0xB2, ERASE_RECORDS = 0x0E;
    public static final int ASN = 0x0101, BALANCE = 0x0102, CERTIFICATE = 0x0103, RECORD_COUNT = 0x0106,
            CHECK_BOOK = 0x0104, ISSUER_KEY = 0x0105;

    private final CardApplet owner;
    private ByteBlock aid = INSTANCE_AID.clone();
    private int keyIndex;
    private ByteBlock issuerKey = ByteBlock.empty(), cardKey = ByteBlock.empty(), certificate = ByteBlock.empty();
    private long counter;
    private final List<Book> books = new ArrayList<>();
    private final List<ByteBlock> records = new ArrayList<>();
    // Session state, dropped on deselect
    private ByteBlock challenge, validatorKey, validatorHash;
    private boolean authenticated;

    private static class Book {
        ByteBlock raw;
        CheckBook book;
        long value, next;
    }

    public SecureChannel(CardApplet owner) {
        this.owner = owner;
    }

    private static SignatureVerifier verifier(ByteBlock publicKey) {
        return new SignatureVerifier(new SigningAlgorithm()).setPublicKey(publicKey);
    }

    private static ByteBlock hash(ByteBlock a, ByteBlock b) {
        return new HashComputer().compute(ByteBlock.concat(a, b));
    }

    /** What the cheque books still hold (books with cheque numbers left). */
    public long balance() {
        long sum = 0;
        for (Book b : books)
            if (b.next <= b.book.lastCheckNumber)
                sum += b.value;
        return sum;
    }

    /** One cheque for up to amount from the first book with value and numbers left, signed and logged. */
    private DCheck issue(long amount, long timeMs, ByteBlock payTo) {
        Check.that(amount > 0 && amount <= balance() && !cardKey.isEmpty() && !certificate.isEmpty(), 0x6A84);
        Book b = null;
        for (Book x : books)
            if (x.value > 0 && x.next <= x.book.lastCheckNumber && b == null)
                b = x;
        DCheck d = new DCheck();
        d.header = b.book.header.clone();
        d.checkBookId = b.book.bankId.clone();
        d.containerId = new CardCertificate().parse(certificate).serialNumber;
        d.dataLength = payTo.length();
        d.data = payTo.clone();
        d.checkNumber = b.next++;
        d.amount = Math.min(amount, b.value);
        b.value -= d.amount;
        d.counter = ++counter;
        d.timeMs = timeMs;
        d.sign(new SignatureVerifier(new SigningAlgorithm()).setPrivateKey(cardKey));
        records.add(d.encode());
        return d;
    }

    /** Bearer cheques (no payee address) for amount, issued on the card itself. */
    public ItemList<DCheck> fetchEntries(long amount, long timeMs) {
        Check.that(amount > 0 && amount <= balance(), 0x6A84);
        ItemList<DCheck> list = new ItemList<>();
        for (long left = amount; left > 0; left -= list.get(list.size() - 1).amount)
            list.add(issue(left, timeMs, ByteBlock.empty()));
        return list;
    }

    private ByteBlock getData(int tag) {
        switch (tag) {
            case ASN:
                Check.that(!certificate.isEmpty(), 0x6A88);
                return new CardCertificate().parse(certificate).serialNumber;
            case BALANCE:
                return ByteBlock.fromLong(balance(), 8);
            case CERTIFICATE:
                Check.that(!certificate.isEmpty(), 0x6A88);
                return certificate.clone();
            case RECORD_COUNT:
                return ByteBlock.fromLong(records.size(), 4);
        }
        throw Check.fail(0x6A88);
    }

    private void putData(int tag, ByteBlock data) {
        if (tag == ISSUER_KEY) {
            Check.that(issuerKey.isEmpty() && data.length() > 1, 0x6985);
            setIssuer(data);
        } else if (tag == CERTIFICATE) {
            CardCertificate c = new CardCertificate().parse(data);
            Check.that(!cardKey.isEmpty() && c.keyIndex == keyIndex && c.verify(verifier(issuerKey))
                    && c.publicKey.contentEquals(new SigningAlgorithm().publicKeyOf(cardKey)), 0x6A80);
            certificate = data.clone();
        } else if (tag == CHECK_BOOK) {
            Book b = new Book();
            b.raw = data.clone();
            b.book = new CheckBook().parse(b.raw);
            Check.that(b.book.verify(verifier(issuerKey)) && b.book.firstCheckNumber <= b.book.lastCheckNumber, 0x6A80);
            for (Book x : books)
                Check.that(!x.book.serialNumber.contentEquals(b.book.serialNumber), 0x6A80);
            b.value = b.book.bookType.getLong(0);
            b.next = b.book.firstCheckNumber;
            books.add(b);
        } else
            Check.fail(0x6A88);
    }

    private void setIssuer(ByteBlock data) {
        keyIndex = data.getUnsigned(0);
        issuerKey = data.slice(1, data.length() - 1);
        verifier(issuerKey);
    }

    private ByteBlock authenticate(ByteBlock data) {
        Check.that(challenge != null && validatorKey != null && data.length() == 80, 0x6985);
        ByteBlock rt = data.head(16);
        Check.that(verifier(validatorKey).verify(hash(challenge, rt), data.slice(16, 64)), 0x6982);
        authenticated = true;
        ByteBlock rc = challenge;
        challenge = null;
        return new SignatureVerifier(new SigningAlgorithm()).setPrivateKey(cardKey).sign(hash(rt, rc));
    }

    @Override
    public ApduResponse processCommand(ApduCommand c) {
        if (c.cla == 0x00 && c.ins == 0xA4) {
            deselect();
            return new ApduResponse(aid.clone(), 0x9000);
        }
        Check.that(c.cla == CLA, 0x6E00);
        int p1p2 = c.p1 << 8 | c.p2;
        ByteBlock out = ByteBlock.empty();
        switch (c.ins) {
            case GET_DATA:
                out = getData(p1p2);
                break;
            case PUT_DATA:
                putData(p1p2, c.data);
                break;
            case GENERATE_KEY:
                Check.that(certificate.isEmpty(), 0x6985);
                SignatureVerifier keys = new SignatureVerifier(new SigningAlgorithm()).generateKeys();
                cardKey = keys.getPrivateKey();
                out = keys.getPublicKey();
                break;
            case VERIFY_CERTIFICATE:
                ValidatorCertificate v = new ValidatorCertificate().parse(c.data);
                Check.that(!issuerKey.isEmpty() && v.keyIndex == keyIndex && v.verify(verifier(issuerKey)), 0x6982);
                validatorKey = v.publicKey;
                validatorHash = v.dataHash;
                break;
            case GET_CHALLENGE:
                challenge = ByteBlock.empty().appendRandom(16);
                out = challenge.clone();
                break;
            case MUTUAL_AUTHENTICATE:
                out = authenticate(c.data);
                break;
            case ISSUE:
                Check.that(authenticated, 0x6982);
                Check.that(c.data.length() == 16, 0x6700);
                out = issue(c.data.getLong(0), c.data.getLong(8), validatorHash).encode();
                break;
            case READ_RECORD:
                Check.that(p1p2 < records.size(), 0x6A83);
                out = records.get(p1p2).clone();
                break;
            case ERASE_RECORDS:
                records.clear();
                break;
            default:
                Check.fail(0x6D00);
        }
        return new ApduResponse(out, 0x9000);
    }

    @Override
    public void deselect() {
        challenge = validatorKey = validatorHash = null;
        authenticated = false;
    }

    @Override
    public ByteBlock getAid() {
        return aid.clone();
    }

    @Override
    public ByteBlock getPackageAid() {
        return PACKAGE_AID.clone();
    }

    @Override
    public ByteBlock getInstanceAid() {
        return aid.clone();
    }

    /** INSTALL: the C9 parameters, if any, are the issuer key (key index 1 B ‖ key). */
    @Override
    public CardInstance createInstance(ByteBlock instanceAid, ByteBlock param) {
        SecureChannel i = new SecureChannel(owner);
        i.aid = instanceAid.clone();
        if (param != null && param.length() > 1)
            i.setIssuer(param);
        return i;
    }

    @Override
    public CardInstance withParameters(ByteBlock state) {
        return new SecureChannel(owner).restore(state, 0);
    }

    @Override
    public SecureChannel restore(ByteBlock b, int pos) {
        ByteBlockReader r = new ByteBlockReader(b, pos);
        aid = r.readBytes();
        keyIndex = r.readInt();
        issuerKey = r.readBytes();
        cardKey = r.readBytes();
        certificate = r.readBytes();
        counter = r.readBytes().getLong(0);
        books.clear();
        for (int i = r.readInt(); i > 0; i--) {
            Book k = new Book();
            k.raw = r.readBytes();
            k.book = new CheckBook().parse(k.raw);
            k.value = r.readBytes().getLong(0);
            k.next = r.readBytes().getLong(0);
            books.add(k);
        }
        records.clear();
        for (int i = r.readInt(); i > 0; i--)
            records.add(r.readBytes());
        return this;
    }

    @Override
    public ByteBlock snapshot() {
        ByteBlockWriter w = new ByteBlockWriter();
        w.writeBytes(aid);
        w.writeInt(keyIndex);
        w.writeBytes(issuerKey);
        w.writeBytes(cardKey);
        w.writeBytes(certificate);
        w.writeBytes(ByteBlock.fromLong(counter, 8));
        w.writeInt(books.size());
        for (Book k : books) {
            w.writeBytes(k.raw);
            w.writeBytes(ByteBlock.fromLong(k.value, 8));
            w.writeBytes(ByteBlock.fromLong(k.next, 8));
        }
        w.writeInt(records.size());
        for (ByteBlock rec : records)
            w.writeBytes(rec);
        return w.toBytes();
    }
}
