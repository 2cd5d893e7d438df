/*
 * Wraps APDU commands and responses for a secure channel whose behaviour is chosen by flag bits
 * given to start: 0x01 adds a chained command MAC, 0x02 encrypts command data, and 0x10 expects
 * and checks a chained response MAC. start must run first to load the four session keys and seed
 * both MAC chains; until then flags is 0 and commands pass through with only their data copied.
 * wrapCommand records each command in rmacData, and the matching wrapResponse extends and checks
 * that record, so each response must be unwrapped after its own command and before the next
 * command is wrapped.
 */
package app.securechannel;

import lib.crypto.BlockCipher;
import app.crypto.aes.CipherMode;
import lib.crypto.MacMode;
import app.crypto.aes.Padding;
import lib.crypto.ShortKeyCipher;
import app.crypto.ByteBlock;
import app.crypto.Check;
import lib.Numbers;
import app.ixbevio.ApduCommand;
import app.ixbevio.ApduResponse;
import app.ixbevio.CommandWrapper;

public class SecureChannel implements CommandWrapper
{
	public int counter = 0;
	/**
	 * Public so callers can use the data-encryption session key; start sets its key.
	 */
	public BlockCipher dekState = new BlockCipher(ByteBlock.allocate(16));

	private int flags;
	private BlockCipher encState = new BlockCipher(ByteBlock.allocate(16));
	private BlockCipher cmacState = new BlockCipher(ByteBlock.allocate(16));
	private BlockCipher rmacState = new BlockCipher(ByteBlock.allocate(16));
	private ByteBlock sessionIv = ByteBlock.allocate(8);
	private ByteBlock lastMac = ByteBlock.allocate(8);
	/**
	 * Holds the plaintext command and then the response for the R-MAC; wrapCommand clears it
	 * whenever 0x10 is set.
	 */
	private ByteBlock rmacData = ByteBlock.empty();

	public SecureChannel()
	{
		rmacData.reserve(519);
	}

	/**
	 * Uses a fresh cipher on each call, so it shares no state with the session ciphers.
	 */
	public static ByteBlock cryptogram(ByteBlock key, ByteBlock data)
	{
		return new BlockCipher(key).mac(data, Padding.BLOCK, MacMode.CLASSIC);
	}

	@Override
	public ApduCommand wrapCommand(ApduCommand cmd)
	{
		ByteBlock mac = ByteBlock.empty();
		
		// the command header and data are kept to check the MAC of the response
		if((flags & 0x10) != 0)
		{
			rmacData.setLength(0);
			rmacData.appendByte(cmd.cla);
			rmacData.appendByte(cmd.ins);
			rmacData.appendByte(cmd.p1);
			rmacData.appendByte(cmd.p2);
			rmacData.append(ByteBlock.fromLong(cmd.getLc(), 0)); // Размер сообщения
			rmacData.append(cmd.data);
		}

		if((flags & 1) != 0)
		{
			ByteBlock cmacData = ByteBlock.empty();
			cmacData.reserve(cmd.data.length() + 5);
			// The MAC covers the header with 0x04 set in CLA and Lc raised by 8 for the MAC that
			// is appended; for example, 5 bytes of data are MACed with length 13.
			cmacData.appendByte(cmd.cla | 4);
			cmacData.appendByte(cmd.ins);
			cmacData.appendByte(cmd.p1);
			cmacData.appendByte(cmd.p2);
			cmacData.append(ByteBlock.fromLong(cmd.getLc() + 8, 0)); // Размер сообщения
			cmacData.append(cmd.data);
		
			// The chaining value is encrypted in ECB under the first 8 bytes of the MAC key and
			// then used as IV; storing the new MAC in sessionIv links each command's MAC to the
			// one before.
			ByteBlock iv = new ShortKeyCipher(cmacState.getKey().slice(0, 8)).encrypt(sessionIv, CipherMode.ECB, Padding.NONE);
			mac = cmacState.mac(cmacData, Padding.BLOCK, MacMode.FAST, iv);
			sessionIv = mac;
		}

		ByteBlock data;
		// Encryption runs after the MAC is computed, so the MAC covers the plaintext; empty data
		// stays empty rather than growing into a padding block.
		if((flags & 2) != 0)
			data = cmd.data.isEmpty() ? ByteBlock.empty() : encState.encrypt(cmd.data, CipherMode.CBC, Padding.BLOCK);
		else
			data = cmd.data.clone();

		if((flags & 1) != 0)
			data.append(mac);

		int length = cmd.getLe();

		// Asks for 8 more response bytes to hold the R-MAC, which wrapResponse strips off.
		if((flags & 0x10) != 0)
			length += 8;

		return new ApduCommand(flags != 0 ? cmd.cla | 4 : cmd.cla, cmd.ins, cmd.p1, cmd.p2, data, length);
	}

	@Override
	public ApduResponse wrapResponse(ApduResponse resp) 
	{
		// Works on a copy so the caller's response is left unchanged.
		resp = resp.clone();
		if((flags & 0x10) != 0)
		{
			Check.require(resp.data.length() >= 8, "\u041d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u0430\u044f \u0434\u043b\u0438\u043d\u0430 \u043e\u0442\u0432\u0435\u0442\u0430 \u043a\u0430\u0440\u0442\u044b");

			// The last 8 bytes are the R-MAC; for example, 10 data bytes give a 2-byte message and
			// a MAC in bytes 2 to 9.
			int messageSize = resp.data.length() - 8;
			
			rmacData.appendByte(messageSize);
			if(messageSize != 0)
				rmacData.append(resp.data.slice(0, messageSize));
			rmacData.appendShort(resp.status);
			
			// Pads lastMac with zeros to a multiple of 8 so it can serve as the IV.
			if(lastMac.length() % 8 != 0)
				lastMac.append(ByteBlock.filled(8 - lastMac.length(), 0));
			
			ByteBlock newMac = rmacState.mac(rmacData, Padding.BLOCK, MacMode.FAST, lastMac);

			// On a mismatch the check fails before lastMac is replaced, so the chain keeps its
			// previous value.
			Check.require(newMac.contentEquals(resp.data.slice(messageSize, 8)), "\u041d\u0435 \u0441\u043e\u0448\u0435\u043b\u0441\u044f R-MAC");
			lastMac = newMac;
			
			resp.data = resp.data.slice(0, messageSize);
		}
		return resp;
	}
	
	public void start(SessionKeys sessionKeys, int secureFlags, ByteBlock mac, int counter)
	{
		// Flags must fit in one unsigned byte.
		Check.require(Numbers.isU8(secureFlags), "Must be U8");
		
		encState.setKey(sessionKeys.encKey);
		cmacState.setKey(sessionKeys.macKey);
		rmacState.setKey(sessionKeys.rmacKey);
		// Command MACs use cmacState, so it takes macKey. Response MACs use rmacState with rmacKey.
		dekState.setKey(sessionKeys.dekKey);
		
		// Both MAC chains start from the same given value.
		sessionIv.copyFrom(mac);
		lastMac.copyFrom(mac);
		
		flags = secureFlags;
		this.counter = counter;
	}
	
	public static class SessionKeys
	{
		public ByteBlock encKey = ByteBlock.empty();
		public ByteBlock macKey = ByteBlock.empty();
		public ByteBlock rmacKey = ByteBlock.empty();
		public ByteBlock dekKey = ByteBlock.empty();
		
		public String info = "";
		
		/**
		 * Leaves every key empty; clone fills them in afterwards.
		 */
		public SessionKeys()
		{
		}
		
		/**
		 * Requires a 2-byte counter and 16-byte static keys; macKey and rmacKey are both derived
		 * from the static MAC key.
		 */
		public SessionKeys(ByteBlock enc, ByteBlock mac, ByteBlock dek, ByteBlock counter)
		{
			Check.require(counter.length() == 2, "\u0421\u0447\u0451\u0442\u0447\u0438\u043a \u0441\u0435\u0441\u0441\u0438\u0439 \u0434\u043e\u043b\u0436\u0435\u043d \u0431\u044b\u0442\u044c \u0440\u0430\u0437\u043c\u0435\u0440\u043e\u043c 2 \u0431\u0430\u0439\u0442\u0430");
			Check.require(enc.length() == 16 && mac.length() == 16 && dek.length() == 16, "\u041d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 \u0440\u0430\u0437\u043c\u0435\u0440 \u043a\u043b\u044e\u0447\u0430");
			
			// The block is 01, a type byte, the 2-byte counter, then 12 zero bytes. Byte 1 is 01
			// for macKey, 02 for rmacKey, 82 for encKey and 81 for dekKey. For example, counter
			// 0005 gives 01010005 followed by zeros.
			ByteBlock constant = ByteBlock.fromHex("0101");
			constant.append(counter);
			constant.append(ByteBlock.allocate(12));
			
			macKey = new BlockCipher(mac).encrypt(constant, CipherMode.CBC, Padding.NONE);
			// The constant block is reused and rewritten in place, so each setByte must come
			// before its matching encrypt.
			constant.setByte(1, 0x02);
			rmacKey = new BlockCipher(mac).encrypt(constant, CipherMode.CBC, Padding.NONE);
			constant.setByte(1, 0x82);
			encKey = new BlockCipher(enc).encrypt(constant, CipherMode.CBC, Padding.NONE);
			constant.setByte(1, 0x81);
			dekKey = new BlockCipher(dek).encrypt(constant, CipherMode.CBC, Padding.NONE);
			info = "GP";
		}
		
		@Override
		public SessionKeys clone()
		{
			// Each key block is cloned so the copy's keys are separate from this object's.
			SessionKeys keys = new SessionKeys();
			keys.encKey = encKey.clone();
			keys.macKey = macKey.clone();
			keys.rmacKey = rmacKey.clone();
			keys.dekKey = dekKey.clone();
			keys.info = info;
			return keys;
		}
	}
}
