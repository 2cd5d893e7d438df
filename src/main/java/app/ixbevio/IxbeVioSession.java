package app.ixbevio;

import app.crypto.ByteBlock;
import app.crypto.Check;
import app.protocol.ShortPacket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Link through which the virtual-reader (VR) service drives a local card while a service call
 * (personalizeCard, loadCheckBooks, ...) runs. A TCP connection to host:port carries ShortPacket
 * frames (kind, sequence, body length, body):
 * HELLO (1) from here, body "readerName\nreaderPassword" (UTF-8), answered by HELLO once the
 * service knows the reader; COMMAND (2) from the service, body a command APDU, answered by
 * RESPONSE (3) with the same sequence, body response data ‖ SW; BYE (4) from either side ends it.
 */
public class IxbeVioSession implements AutoCloseable {
	public static final int HELLO = 1, COMMAND = 2, RESPONSE = 3, BYE = 4;

	private final CardChannel card;
	private final Socket socket;
	private final Thread worker;

	public IxbeVioSession(Object log, CardChannel card, String host, int port, String readerName, String readerPassword) {
		this.card = card;
		try {
			socket = new Socket(host, port);
			write(socket.getOutputStream(), HELLO, 0, ByteBlock.empty().appendString(readerName + "\n" + readerPassword));
			Check.require(read(socket.getInputStream()).kind == HELLO, "VR service refused the reader");
		} catch (IOException e) {
			throw new Check("VR service not reached: " + e, e);
		}
		worker = new Thread(this::serve, "IxbeVio " + readerName);
		worker.setDaemon(true);
		worker.start();
	}

	/** Answers the service's commands with the card's replies until BYE or the link drops. */
	private void serve() {
		try {
			for (ShortPacket p = read(socket.getInputStream()); p.kind == COMMAND; p = read(socket.getInputStream())) {
				ApduResponse r;
				try {
					r = card.transceive(new ApduCommand(p.body), 3);
				} catch (Throwable t) {
					r = new ApduResponse(0x6F00);
				}
				write(socket.getOutputStream(), RESPONSE, p.sequence, r.encode());
			}
		} catch (Throwable ignored) {
		}
	}

	public static ShortPacket read(InputStream in) throws IOException {
		DataInputStream d = new DataInputStream(in);
		byte[] head = new byte[12];
		d.readFully(head);
		int n = ByteBlock.wrap(head).getInt(8);
		Check.require(n >= 0 && n < 0x100000, "Wrong VR frame");
		byte[] body = new byte[n];
		d.readFully(body);
		ShortPacket p = new ShortPacket();
		Check.require(p.decode(ByteBlock.wrap(head).append(body)), "Wrong VR frame");
		return p;
	}

	public static synchronized void write(OutputStream out, int kind, int sequence, ByteBlock body) throws IOException {
		ByteBlock frame = ByteBlock.empty();
		ShortPacket.encode(kind, sequence, body, frame);
		out.write(frame.toByteArray());
		out.flush();
	}

	public static String[] credentials(ShortPacket hello) {
		return hello.body.asString(StandardCharsets.UTF_8).split("\n", 2);
	}

	@Override
	public void close() {
		try {
			write(socket.getOutputStream(), BYE, 0, ByteBlock.empty());
		} catch (Throwable ignored) {
		}
		try {
			socket.close();
			worker.join(1000);
		} catch (Throwable ignored) {
		}
	}
}
