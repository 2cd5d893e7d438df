// Stand-in for the app's servers: the ledger "Shard" nodes (/Shard), the cheque service
// (/DCheckService), the EMV personalisation service and issuer host (/EmvDigrass) and the exchange
// (/ledger/hs/exchange), plus the virtual-reader (VR) link the cheque service drives cards over
// (VirtualReaderHost, ChequeCardIssuer). One program, loopback only, state in memory. It speaks the JSON text of
// platform.core.net.rpc.DigrassClient: POST {"Method": m, "Params": {...}} -> {"Result": {...}} or
// {"Error": {"Code": n, "Message": s}} (codes as team.sls.digrass.ErrorMessages reads them).
// Start: java stub.server.StandInServer [port] [grant], then run the app with
// -Ddigrass.server=http://127.0.0.1:<port>. Each new account is credited <grant> (default 1000)
// from the issuer account; getOTP prints "OTP for <phone>: <code>" on stdout.
package stub.server;

import app.crypto.ByteBlock;
import app.crypto.Check;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import lib.base.crypto.hash.HashComputer;
import lib.base.crypto.sign.SignatureVerifier;
import platform.core.data.ByteBlockWriter;
import platform.core.data.ParamArray;
import platform.core.data.ParamMap;
import platform.core.crypto.signature.scheme.impl.SigningAlgorithm;
import team.sls.digrass.wallet.Transfer;
import team.sls.digrass.wallet.UserInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class StandInServer {
	/** Server error codes, as ErrorMessages shows them. */
	public static final int NO_SUCH_USER = 1, ACCOUNT_EXISTS = 2, WRONG_OTP = 3, WRONG_SIGNATURE = 7,
			WRONG_AMOUNT = 9, UNKNOWN_METHOD = 10, WRONG_ORDER_NUMBER = 12, CARD_DECLINED = 14;

	private final HttpServer http;
	private final long grant;
	private final SecureRandom random = new SecureRandom();
	private final SignatureVerifier serverKey = new SignatureVerifier(new SigningAlgorithm()).generateKeys();
	private final Map<ByteBlock, Account> accounts = new HashMap<>();
	private final Map<ByteBlock, Account> byPhoneHash = new HashMap<>();
	private final Map<String, String> otps = new HashMap<>();
	/** Cheque-book top-ups paid to the issuer and not loaded yet: ASN -> amount. */
	private final Map<ByteBlock, Long> paidCheckBooks = new HashMap<>();
	/** When each paid cheque book becomes ready for hasNewCheckBooks: the transfer's time plus checkBooksDelayMillis. */
	private final Map<ByteBlock, Long> checkBooksReadyAt = new HashMap<>();
	/** How long after the transfer to the issuer a cheque book becomes ready (0: at once), and the polls answered. */
	public volatile long checkBooksDelayMillis = 0;
	public volatile int hasNewCheckBooksCalls;
	/** The card payments of buyCoins stand in for a billing service: declined unless a test sets this. */
	public volatile boolean cardPaymentsPay;
	/** The cheque service's card side (issuer key = serverKey, key index 0x0D as CheckManager.keyIndex) and its VR link. */
	public final ChequeCardIssuer chequeIssuer = new ChequeCardIssuer(serverKey, 0x0D);
	private final VirtualReaderHost vr = new VirtualReaderHost(0);
	private final Set<ByteBlock> submittedChecks = new HashSet<>();
	private final MobileCardIssuer mobileIssuer = new MobileCardIssuer();
	private final Account issuer;
	/** The exchange's fund: card exchanges are paid to it (team.sls.digrass.exchange.ExchangeService), coin purchases from it. */
	private final Account fund;
	/** Where mobile-card payments at a terminal go. */
	private final Account merchant = new Account();
	/** The last history record's "Block Time": epoch milliseconds (the app shows it as a date), strictly increasing. */
	private long blockTime = 0;

	/** One ledger account: its registration record, balance and history. */
	private static class Account {
		ByteBlock address;
		ParamMap userRequest;
		ByteBlock publicKey;
		long makeTime;
		long balance;
		long lastOrderNumber;
		final List<ParamMap> history = new ArrayList<>();
	}

	private StandInServer(int port, long grant) throws IOException {
		this.grant = grant;
		issuer = new Account();
		issuer.address = ByteBlock.empty().appendRandom(32);
		issuer.userRequest = new ParamMap().setParam("User PAM", "Issuer");
		issuer.publicKey = serverKey.getPublicKey();
		issuer.balance = Long.MAX_VALUE / 2;
		accounts.put(issuer.address, issuer);
		fund = new Account();
		fund.address = ByteBlock.fromHex("DF5A0B22DF4F2DD76F40DBFCB4CBBCC2B7A48D0F1D18113022D8F32752121018");
		fund.userRequest = new ParamMap().setIntParam("User Type", 0).setParam("User PAM", "Exchange").setParam("Make Time", 0L);
		fund.publicKey = serverKey.getPublicKey();
		fund.balance = Long.MAX_VALUE / 2;
		accounts.put(fund.address, fund);
		merchant.address = ByteBlock.empty().appendRandom(32);
		merchant.userRequest = new ParamMap().setParam("User PAM", "Merchant");
		accounts.put(merchant.address, merchant);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		}));
	}

	/** Starts a server on loopback; port 0 takes a free port. */
	public static StandInServer start(int port, long grant) throws IOException {
		StandInServer server = new StandInServer(port, grant);
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		StandInServer server = start(port, args.length > 1 ? Long.parseLong(args[1]) : 1000);
		System.out.println("StandInServer listening on " + server.url()
				+ " (run the app with -Ddigrass.server=" + server.url() + ")");
		Thread.currentThread().join();
	}

	public int port() { return http.getAddress().getPort(); }

	public String url() { return "http://127.0.0.1:" + port(); }

	public void stop() { http.stop(0); }

	/** The OTP last issued for phone by getOTP, or null. */
	public synchronized String otp(String phone) { return otps.get(phone); }

	/** The balance of the account registered under phone (its digits). */
	public synchronized long balance(String phone) {
		return byPhone(phone.replaceAll("\\D", "")).balance;
	}

	private void handle(HttpExchange exchange) throws IOException {
		ParamMap reply = new ParamMap();
		try {
			ParamMap request = new ParamMap(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String method = request.getStringParam("Method");
			ParamMap params = request.getMapParam("Params");
			synchronized (this) {
				reply.setParam("Result", dispatch(exchange.getRequestURI().getPath(), method, params == null ? new ParamMap() : params));
			}
		} catch (Check e) {
			reply.setParam("Error", new ParamMap().setIntParam("Code", e.code).setParam("Message", String.valueOf(e.getMessage())));
		} catch (RuntimeException e) {
			reply.setParam("Error", new ParamMap().setIntParam("Code", UNKNOWN_METHOD).setParam("Message", e.toString()));
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private ParamMap dispatch(String path, String method, ParamMap p) {
		switch (path + " " + method) {
			case "/Shard getOTP": return getOtp(p);
			case "/Shard createAccount": return createAccount(p);
			case "/Shard getAccountInfoByAddress": return new ParamMap().setParam("Account", accountInfo(account(p.getBlockParam("User Address"))));
			case "/Shard getAccountInfoByPhone": return new ParamMap().setParam("Account", accountInfo(found(byPhoneHash.get(p.getBlockParam("User Phone Hash")))));
			case "/Shard getBalance": return getBalance(p);
			case "/Shard performTransaction": return performTransaction(p);
			case "/Shard getHistory": return getHistory(p);
			case "/Shard readAdminInfo": return new ParamMap().setParam("Admin Info", adminInfo());
			case "/DCheckService getVrHost":
			case "/EmvDigrass getVrHost":
				return new ParamMap().setParam("VR Host", "127.0.0.1").setIntParam("VR Port", vr.getPort());
			case "/DCheckService personalizeCard":
				chequeIssuer.personalize(vr.reader(p.getStringParam("VR Reader Name")));
				return new ParamMap();
			case "/DCheckService loadCheckBooks": {
				Long amount = paidCheckBooks.remove(p.getBlockParam("ASN"));
				if (amount == null) throw new Check(WRONG_AMOUNT, "No cheque book paid for this ASN");
				chequeIssuer.loadCheckBook(vr.reader(p.getStringParam("VR Reader Name")), amount);
				return new ParamMap();
			}
			case "/EmvDigrass personalizeCard": {
				// The request is signed by the wallet registered under its phone hash; the card gets its EMV applet over the VR link.
				ParamMap r = p.getMapParam("Request Personalize");
				requireSignature(ByteBlock.concat(r.getBlockParam("Phone Hash"), r.getBlockParam("Card Public Key")), r.getBlockParam("Signature"),
						found(byPhoneHash.get(r.getBlockParam("Phone Hash"))));
				mobileIssuer.personalize(vr.reader(p.getStringParam("VR Reader Name")));
				return new ParamMap();
			}
			case "/EmvDigrass authorizePayment": return authorizePayment(p);
			case "/DCheckService getIssuerAddress": return new ParamMap().setParam("Digrass Address", issuer.address);
			case "/DCheckService generateValidatorCertificate": return new ParamMap().setParam("Validator Certificate",
					chequeIssuer.validatorCertificate(p.getBlockParam("Validator Address"), p.getBlockParam("Validator Public Key")));
			case "/DCheckService hasNewCheckBooks":
				hasNewCheckBooksCalls++;
				return new ParamMap().setParam("Has New Check Books", paidCheckBooks.containsKey(p.getBlockParam("ASN"))
						&& checkBooksReadyAt.get(p.getBlockParam("ASN")) <= System.currentTimeMillis());
			case "/DCheckService submitDCheck":
			case "/DCheckService submitDCheckOnDemander": return cashCheque(p);
			case "/DCheckService isDCheckSubmitted": return new ParamMap().setParam("Is Submitted", submittedChecks.contains(p.getBlockParam("DCheck")));
			case "/ledger/hs/exchange buyCoins": return buyCoins(p);
			default: throw new Check(UNKNOWN_METHOD, "Unknown method " + method + " at " + path);
		}
	}

	/**
	 * Cashes a cheque once: its money goes from the issuer to the wallet it was made out to (a card cheque's
	 * data is SHA-256 of the terminal's address) or, for a bearer cheque, to the wallet named by "Address".
	 */
	private ParamMap cashCheque(ParamMap p) {
		ByteBlock raw = p.getBlockParam("DCheck");
		app.card.DCheck cheque = new app.card.DCheck().parse(raw);
		Account payee = p.has("Address") ? account(p.getBlockParam("Address")) : null;
		for (Account a : accounts.values())
			if (payee == null && sha256(a.address).contentEquals(cheque.data)) payee = a;
		found(payee);
		if (submittedChecks.add(raw)) pay(issuer, ++issuer.lastOrderNumber, payee, cheque.amount, "Cheque " + cheque.checkNumber);
		return new ParamMap();
	}

	/** A transfer that the server makes and signs for the sender (issuer grants and cheques, coin sales, card payments). */
	private void pay(Account sender, long orderNumber, Account receiver, long amount, String comment) {
		ParamMap transfer = new ParamMap().setParam("Sender Address", sender.address).setParam("Order Number", orderNumber)
				.setParam("Destination Address", receiver.address).setParam("Amount", amount).setParam("Comment", comment)
				.setParam("Make Time", System.currentTimeMillis()).setParam("Extra Client Info", "");
		transfer.setParam("Sender Signature", serverKey.sign(sha256(transferPayload(transfer))));
		move(sender, receiver, amount, transfer);
	}

	private ParamMap getOtp(ParamMap p) {
		String phone = p.getStringParam("User Phone");
		Check.require(phone != null && !phone.isEmpty(), "No phone");
		String otp = String.valueOf(1000 + random.nextInt(9000));
		otps.put(phone, otp);
		System.out.println("StandInServer: OTP for " + phone + ": " + otp);
		return new ParamMap();
	}

	private ParamMap createAccount(ParamMap p) {
		String phone = p.getStringParam("User Phone");
		String otp = p.getStringParam("OTP");
		ParamMap user = new ParamMap();
		for (String key : new String[] {"User Type", "User Phone Hash", "User PAM", "Make Time", "User Public Key", "Extra Client Info", "User Signature"}) {
			user.setParam(key, p.get(key));
		}
		ByteBlock phoneHash = user.getBlockParam("User Phone Hash");
		ByteBlock publicKey = user.getBlockParam("User Public Key");
		UserInfo userInfo = new UserInfo();
		userInfo.loadFields(user);
		if (phone == null || !UserInfo.hashPhone(phone).contentEquals(phoneHash)) throw new Check(WRONG_SIGNATURE, "Phone hash does not match the phone");
		if (!verify(userInfo.getSignablePayload(), user.getBlockParam("User Signature"), publicKey)) throw new Check(WRONG_SIGNATURE, "Wrong user signature");
		// An empty OTP is taken for the 4-digit code path and for an EMV sub-account (its 18-digit card number,
		// see WalletPresenter.isValidCardNumber); a phone number needs the OTP issued for it.
		boolean noOtpNeeded = (otp == null || otp.isEmpty()) && (phone.length() < 10 || phone.length() == 18) && otps.get(phone) == null;
		if (!noOtpNeeded && (otp == null || !otp.equals(otps.get(phone)))) throw new Check(WRONG_OTP, "Wrong OTP");
		if (byPhoneHash.containsKey(phoneHash)) throw new Check(ACCOUNT_EXISTS, "Account already exists");
		otps.remove(phone);
		Account account = new Account();
		account.address = ByteBlock.empty().appendRandom(32);
		account.userRequest = user;
		account.publicKey = publicKey;
		account.makeTime = System.currentTimeMillis();
		accounts.put(account.address, account);
		byPhoneHash.put(phoneHash, account);
		if (grant > 0) {
			pay(issuer, ++issuer.lastOrderNumber, account, grant, "Welcome grant");
		}
		return new ParamMap().setParam("User Address", account.address);
	}

	private ParamMap getBalance(ParamMap p) {
		Account account = account(p.getBlockParam("User Address"));
		ByteBlockWriter payload = new ByteBlockWriter();
		payload.write(account.address);
		requireSignature(payload.toByteBlock(), p.getBlockParam("User Signature"), account);
		return new ParamMap().setParam("Balance Info", new ParamMap().setParam("Approved Balance", account.balance)
				.setParam("Approved Order Number", account.lastOrderNumber).setParam("Balance To Spend", account.balance)
				.setParam("Last Order Number", account.lastOrderNumber));
	}

	private ParamMap performTransaction(ParamMap t) {
		Account sender = account(t.getBlockParam("Sender Address"));
		Account receiver = account(t.getBlockParam("Destination Address"));
		requireSignature(transferPayload(t), t.getBlockParam("Sender Signature"), sender);
		long amount = t.getLongParam("Amount");
		if (amount <= 0 || amount > sender.balance) throw new Check(WRONG_AMOUNT, "Amount " + amount + " is not within the balance " + sender.balance);
		long orderNumber = t.getLongParam("Order Number");
		if (orderNumber <= sender.lastOrderNumber) throw new Check(WRONG_ORDER_NUMBER, "Order number " + orderNumber + " is not above " + sender.lastOrderNumber);
		sender.lastOrderNumber = orderNumber;
		move(sender, receiver, amount, t);
		return new ParamMap();
	}

	/** Moves amount and writes one history record to both parties. */
	private void move(Account sender, Account receiver, long amount, ParamMap transfer) {
		sender.balance -= amount;
		receiver.balance += amount;
		ParamMap record = new ParamMap().setParam("Transaction Hash", sha256(transferPayload(transfer).append(transfer.getBlockParam("Sender Signature"))))
				.setParam("PAM Sender", sender.userRequest.getStringParam("User PAM"))
				.setParam("PAM Destination", receiver.userRequest.getStringParam("User PAM"))
				.setParam("Block Time", blockTime = Math.max(blockTime + 1, System.currentTimeMillis())).setParam("User Request", transfer)
				.setParam("Make Time", System.currentTimeMillis()).setParam("Extra Server Info", "");
		signed(record);
		sender.history.add(record);
		if (receiver != sender) receiver.history.add(record);
		if (receiver == issuer) {
			// A top-up of a cheque book: the comment names its ASN (see CheckManager).
			try {
				ParamMap book = new ParamMap(transfer.getStringParam("Comment")).getMapParam("Digital Check Book");
				if (book != null) paidCheckBooks.merge(book.getBlockParam("ASN"), amount, Long::sum);
				if (book != null) checkBooksReadyAt.put(book.getBlockParam("ASN"), System.currentTimeMillis() + checkBooksDelayMillis);
			} catch (RuntimeException notABook) { }
		}
	}

	/** digrass.purchase.CoinBuyer: the bank card pays (only where cardPaymentsPay is set), the fund sends the coins to the wallet registered under the phone. */
	private ParamMap buyCoins(ParamMap p) {
		Account account = byPhone(p.getStringParam("User Phone"));
		long amount = p.getLongParam("Amount");
		String card = p.getStringParam("Card Number");
		if (amount <= 0 || card == null || !card.matches("\\d{16}")) throw new Check(WRONG_AMOUNT, "Wrong amount or card number");
		if (!cardPaymentsPay) throw new Check(CARD_DECLINED, "Card payment declined");
		pay(fund, ++fund.lastOrderNumber, account, amount, "Card " + card);
		return new ParamMap();
	}

	/**
	 * The issuer host's part of a mobile-card payment (sent by stub.nfc.HceTerminal): checks the ARQC as the card's
	 * applet (digrass.secure.SecureChannel) made it, from the record the card was personalised with, then moves the
	 * amount from the card's account to the merchant under the card's order number.
	 */
	private ParamMap authorizePayment(ParamMap p) {
		String cardNumber = p.getStringParam("Card Number");
		ByteBlock record = mobileIssuer.records.get(cardNumber), terminalData = p.getBlockParam("Terminal Data"), order = p.getBlockParam("Order Number");
		if (record == null || !new HashComputer().compute(ByteBlock.concat(terminalData, order, record)).head(8).contentEquals(p.getBlockParam("ARQC")))
			throw new Check(WRONG_SIGNATURE, "Wrong ARQC");
		Account card = byPhone(cardNumber);
		long amount = p.getLongParam("Amount"), orderNumber = order.toLong();
		if (amount <= 0 || amount > card.balance || !terminalData.head(6).toHex().equals(String.format("%012d", amount)))
			throw new Check(WRONG_AMOUNT, "Amount " + amount + " is not within the balance " + card.balance);
		if (orderNumber <= card.lastOrderNumber) throw new Check(WRONG_ORDER_NUMBER, "Order number " + orderNumber + " is not above " + card.lastOrderNumber);
		card.lastOrderNumber = orderNumber;
		pay(card, orderNumber, merchant, amount, "Card payment");
		return new ParamMap();
	}

	private ParamMap getHistory(ParamMap p) {
		Account account = account(p.getBlockParam("User Address"));
		long from = p.getLongParam("From Time");
		boolean forward = p.getBooleanParam("Forward");
		ByteBlockWriter payload = new ByteBlockWriter();
		payload.write(account.address);
		payload.write(from);
		payload.write(forward);
		requireSignature(payload.toByteBlock(), p.getBlockParam("User Signature"), account);
		ParamArray history = new ParamArray();
		for (int i = 0; i < account.history.size(); i++) {
			ParamMap record = account.history.get(forward ? i : account.history.size() - 1 - i);
			long time = record.getLongParam("Block Time");
			if (forward ? time >= from : time <= from) history.put(record);
		}
		return new ParamMap().setParam("History", history);
	}

	private ParamMap adminInfo() {
		ParamArray urls = new ParamArray().put(url() + "/Shard");
		ParamArray keys = new ParamArray().putBlock(serverKey.getPublicKey());
		ParamArray cbs = new ParamArray().putBlock(issuer.address);
		return signed(new ParamMap().setParam("System Name", "Digrass stand-in")
				.setParam("Admin Description", "Loopback stand-in server").setParam("Admin Public Key", serverKey.getPublicKey())
				.setParam("Money ID", "DGR").setParam("Money Description", "Stand-in coin")
				.setParam("Money Picture", ByteBlock.empty()).setParam("Shards URLs", urls).setParam("Shards Public Keys", keys)
				.setParam("CB Addresses", cbs).setParam("Order Number", 1L).setParam("Make Time", System.currentTimeMillis())
				.setParam("Extra Client Info", ""));
	}

	private ParamMap accountInfo(Account account) {
		return signed(new ParamMap().setParam("User Request", account.userRequest).setParam("User Address", account.address)
				.setParam("Make Time", account.makeTime).setParam("Extra Server Info", ""));
	}

	/** Adds the server's key and its signature over the record's text. */
	private ParamMap signed(ParamMap record) {
		record.setParam("Server Public Key", serverKey.getPublicKey());
		ByteBlock text = ByteBlock.empty().appendString(record.toString());
		if (record.has("Money ID")) return record.setParam("Admin Signature", serverKey.sign(sha256(text)));
		return record.setParam("Server Signature", serverKey.sign(sha256(text)));
	}

	/** The bytes a Transfer's sender signs: every field before the signature, in record order. */
	private static ByteBlock transferPayload(ParamMap t) {
		Transfer transfer = new Transfer();
		transfer.loadFields(t);
		return transfer.getSignablePayload();
	}

	private Account account(ByteBlock address) {
		return found(address == null ? null : accounts.get(address));
	}

	/** The account registered under a phone (digits; an EMV account's is its card number). */
	private Account byPhone(String phone) {
		return found(byPhoneHash.get(UserInfo.hashPhone(phone)));
	}

	private static Account found(Account account) {
		if (account == null) throw new Check(NO_SUCH_USER, "No such user");
		return account;
	}

	private void requireSignature(ByteBlock payload, ByteBlock signature, Account account) {
		if (!verify(payload, signature, account.publicKey)) throw new Check(WRONG_SIGNATURE, "Wrong user signature");
	}

	private static ByteBlock sha256(ByteBlock data) {
		return new HashComputer().hash(data);
	}

	/** Checks a KeySigner signature (over the SHA-256 of payload) with a public key. */
	private static boolean verify(ByteBlock payload, ByteBlock signature, ByteBlock publicKey) {
		try {
			return new SignatureVerifier(new SigningAlgorithm()).setPublicKey(publicKey).verify(sha256(payload), signature);
		} catch (RuntimeException badKeyOrSignature) {
			return false;
		}
	}
}
