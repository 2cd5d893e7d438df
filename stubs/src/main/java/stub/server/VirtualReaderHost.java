// Stands in for the virtual-reader (VR) service's reader side: it accepts the app's IxbeVioSession links
// (TCP, app.protocol.ShortPacket frames, see IxbeVioSession) and hands out each linked card, by reader name,
// as a CardChannel whose commands travel over that link to the app's card.
package stub.server;

import app.crypto.ByteBlock;
import app.crypto.Check;
import app.ixbevio.ApduCommand;
import app.ixbevio.ApduResponse;
import app.ixbevio.CardChannel;
import app.ixbevio.IxbeVioSession;
import app.protocol.ShortPacket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VirtualReaderHost implements AutoCloseable {
	private final ServerSocket server;
	private final Map<String, Socket> readers = new ConcurrentHashMap<>();

	public VirtualReaderHost(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::accept, "VR host");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				ShortPacket hello = IxbeVioSession.read(s.getInputStream());
				Check.require(hello.kind == IxbeVioSession.HELLO, "Expected HELLO");
				readers.put(IxbeVioSession.credentials(hello)[0], s);
				IxbeVioSession.write(s.getOutputStream(), IxbeVioSession.HELLO, 0, ByteBlock.empty());
			} catch (Throwable ignored) {
			}
		}
	}

	/** The card linked under readerName (by name and password, as the app sent them to the service). */
	public CardChannel reader(String readerName) {
		Socket s = readers.get(readerName);
		Check.require(s != null, "No VR reader " + readerName);
		return new CardChannel() {
			private int sequence;

			@Override
			public ApduResponse transmit(ApduCommand command) {
				try {
					IxbeVioSession.write(s.getOutputStream(), IxbeVioSession.COMMAND, ++sequence, command.toBytes());
					ShortPacket p = IxbeVioSession.read(s.getInputStream());
					Check.require(p.kind == IxbeVioSession.RESPONSE && p.sequence == sequence, "VR link: no response");
					return new ApduResponse(p.body.toByteArray());
				} catch (IOException e) {
					throw new Check("VR link lost", e);
				}
			}

			@Override public boolean waitUntilPowered(int timeoutSeconds) { return true; }
			@Override public boolean waitUntilUnpowered(int timeoutSeconds) { return false; }
			@Override public boolean isPowered() { return !s.isClosed(); }
			@Override protected void disconnect() { }
			@Override protected ByteBlock fetchAtr() { return ByteBlock.fromHex("3B80800101"); }
			@Override protected ByteBlock fetchAtrReset() { return fetchAtr(); }
			@Override public void close() { readers.remove(readerName); }
		};
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
