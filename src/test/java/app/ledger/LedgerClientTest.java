package app.ledger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.crypto.ByteBlock;
import app.crypto.Check;
import java.util.Arrays;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import platform.core.data.ParamMap;
import platform.core.net.rpc.DigrassClient;
import stub.server.StandInServer;
import team.sls.digrass.wallet.BalanceInfo;
import team.sls.digrass.wallet.KeySigner;
import team.sls.digrass.wallet.SystemInfo;
import team.sls.digrass.wallet.TransactionRecord;
import team.sls.digrass.wallet.WalletClient;

/** The ledger jobs through app.ledger and WalletClient against the stand-in server. */
public class LedgerClientTest {
	/** A host the app names; the setting sends it to the stand-in. */
	private static final String SHARD = "https://node1.service.example/Shard";
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The tests expect each new account to start with 1000 to spend.
		server = StandInServer.start(0, 1000);
		System.setProperty(DigrassClient.SERVER_PROPERTY, server.url());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty(DigrassClient.SERVER_PROPERTY);
		server.stop();
	}

	/**
	 * The OTP is looked up by the same digits-only form that setPhone keeps: "+7 (900) 000-11-01"
	 * becomes "79000001101", which is how Bob finds Ann.
	 */
	private static LedgerClient register(String first, String typedPhone) {
		Account account = new Account(SHARD);
		account.setName(first, "Tester");
		account.setPhone(typedPhone);
		account.requestOtp();
		account.generateKey();
		return account.createAccount(server.otp(typedPhone.replaceAll("[^0-9]", "")));
	}

	/**
	 * Returns the Check's code. The trailing return only satisfies the compiler, since fail
	 * throws.
	 */
	private static int refusal(Runnable call) {
		try {
			call.run();
		} catch (Check e) {
			return e.code;
		}
		fail("not refused");
		return -1;
	}

	@Test
	public void registersWithOtpAndIsFoundByPhoneAndAddress() {
		LedgerClient ann = register("Ann", "+7 (900) 000-11-01");
		LedgerClient bob = register("Bob", "79000001102");
		assertEquals("Ann Tester", ann.getAddressInfo().userInfo.userPam);
		assertEquals(ann.address, bob.queryAddress("79000001101").address);
		assertEquals("Ann Tester", bob.getAccountInfo(ann.address).userInfo.userPam);
		// Codes: 1 for an unknown phone; then 3 with no OTP requested, 3 for a code chosen to
		// differ from the real one, and 2 for a phone already registered.
		assertEquals(1, refusal(() -> bob.queryAddress("79000009999")));

		Account wrongOtp = new Account(SHARD);
		wrongOtp.setPhone("79000001103");
		wrongOtp.generateKey();
		assertEquals(3, refusal(() -> wrongOtp.createAccount("")));
		wrongOtp.requestOtp();
		String otp = server.otp("79000001103");
		assertEquals(3, refusal(() -> wrongOtp.createAccount(otp.equals("1234") ? "4321" : "1234")));
		assertEquals(2, refusal(() -> register("Ann", "79000001101")));
	}

	@Test
	public void transferMovesBalancesAndHistoriesAndRefusesBadOnes() {
		LedgerClient ann = register("Ann", "79000002201");
		LedgerClient bob = register("Bob", "79000002202");
		BalanceInfo local = ann.getBalance();
		assertEquals(1000, local.balanceToSpend);

		// The local balance updates in place: order number 0 + 1 = 1 and 1000 - 250 = 750.
		ann.createTransfer(bob.address, 250, local, "lunch");
		assertEquals(1, local.lastOrderNumber);
		assertEquals(750, local.balanceToSpend);
		// The EMV path: a WalletClient on the router's URL, order number from getBalance.
		WalletClient bobClient = new WalletClient(new ShardRouter(Arrays.asList(SHARD)).getEndpoint())
				.withPrivateKey(bob.privateKey).withAddress(bob.address);
		bobClient.getBalance();
		bobClient.transfer(ann.address, 50, "change");
		// Ann: 1000 - 250 + 50 = 800. Bob: 1000 + 250 - 50 = 1200.
		assertEquals(800, ann.getBalance().balanceToSpend);
		assertEquals(1200, bob.getBalance().balanceToSpend);

		for (LedgerClient wallet : new LedgerClient[] {ann, bob}) {
			// Both wallets see three records, with the lunch transfer at index 1.
			List<TransactionRecord> history = wallet.getHistory(0, true);
			assertEquals(3, history.size());
			assertEquals("lunch", history.get(1).signedTransfer.transfer.comment);
			assertEquals(250, history.get(1).signedTransfer.transfer.amount);
			assertEquals("Ann Tester", history.get(1).pamSender);
			// Reading past the newest record gives an empty page, and maxBlockTime returns its
			// cursor minus one, the previous maximum.
			long next = LedgerClient.maxBlockTime(history) + 1;
			assertEquals(next - 1, LedgerClient.maxBlockTime(wallet.getHistory(next, true)));
		}

		// Codes: 9 for 801 against 800, 12 for a fresh BalanceInfo's order number, then 7 for
		// Ann's address signed with a foreign key.
		assertEquals(9, refusal(() -> ann.createTransfer(bob.address, 801, ann.getBalance(), "")));
		assertEquals(12, refusal(() -> ann.createTransfer(bob.address, 10, new BalanceInfo(), "")));
		LedgerClient forged = new LedgerClient();
		forged.address = ann.address;
		forged.privateKey = new KeySigner().generateKeys().getPrivateKey();
		forged.connect(SHARD);
		assertEquals(7, refusal(() -> forged.createTransfer(bob.address, 10, ann.getBalance(), "")));
		// None of the refused transfers changed a balance or added history.
		assertEquals(800, ann.getBalance().balanceToSpend);
		assertEquals(3, bob.getHistory(0, true).size());
	}

	@Test
	public void routerFetchesConfigFromTheFirstLiveShardAndKeepsItsChoice() {
		// The first entry fails, so fetchConfig moves on and makes SHARD current.
		ShardRouter router = new ShardRouter(Arrays.asList("https://node0.service.example/Gone", SHARD));
		SystemInfo config = router.fetchConfig();
		assertEquals("DGR", config.moneyId);
		assertEquals(SHARD, router.getEndpoint());
		ShardRouter restarted = new ShardRouter(Arrays.asList("https://node0.service.example/Gone", SHARD));
		// The saved choice goes through its text form into a new router, which would otherwise
		// start at the first entry.
		restarted.loadFromConfig(new ParamMap(router.saveToConfig().toString()));
		assertEquals(SHARD, restarted.getEndpoint());

		// The stored config text reloads whole, the two block lists included.
		SystemInfo reloaded = new SystemInfo();
		reloaded.loadFields(new ParamMap(config.toRecord().toString()));
		assertEquals(config.cbAddresses, reloaded.cbAddresses);
		assertEquals(config.shardPublicKeys, reloaded.shardPublicKeys);
		assertEquals(config.shardUrls, reloaded.shardUrls);
		assertTrue(!reloaded.cbAddresses.isEmpty() && reloaded.cbAddresses.get(0) instanceof ByteBlock);

		// Without the setting, the placeholder hosts are refused offline, as a network error.
		System.clearProperty(DigrassClient.SERVER_PROPERTY);
		try {
			router.fetchConfig();
			fail("reached a placeholder host");
		} catch (Check e) {
			// The network failure comes wrapped in a Check whose cause is the
			// UnknownHostException.
			assertTrue(e.getCause() instanceof java.net.UnknownHostException);
		} finally {
			System.setProperty(DigrassClient.SERVER_PROPERTY, server.url());
		}
	}
}
