// Stand-in for the scrambled library RPC client platform.core.net.rpc.DigrassClient (also the transport of
// digrass.purchase.CoinBuyer). call() POSTs {"Method": name, "Params": map} as JSON text to the URL and
// returns the reply's "Result" map; a reply {"Error": {"Code": n, "Message": s}} throws app.crypto.Check
// with that code, and a network failure throws Check caused by the IOException.
// The setting -Ddigrass.server=http://127.0.0.1:PORT replaces scheme, host and port of every URL
// (the path stays), pointing the app at stub.server.StandInServer. Without it, the placeholder
// ".example" hosts are refused at once, so nothing is ever sent to them.
package platform.core.net.rpc;

import app.crypto.Check;
import platform.core.data.ParamMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

public class DigrassClient {
	/** The system property naming the stand-in server, e.g. http://127.0.0.1:8765 . */
	public static final String SERVER_PROPERTY = "digrass.server";

	private final String url;

	public DigrassClient(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/** The URL actually used: the given one with scheme, host and port taken from the setting. */
	public static URL resolve(String url) throws IOException {
		URI uri = URI.create(url.trim());
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && !server.isEmpty()) {
			URI base = URI.create(server.trim());
			uri = URI.create(base.getScheme() + "://" + base.getRawAuthority()
					+ (uri.getRawPath() == null ? "" : uri.getRawPath())
					+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
		}
		String host = uri.getHost();
		if (host == null || host.endsWith(".example") || host.equals("example")) {
			throw new UnknownHostException(host + " (set -D" + SERVER_PROPERTY + " to the stand-in server)");
		}
		return uri.toURL();
	}

	public ParamMap call(String method, ParamMap params) {
		ParamMap request = new ParamMap();
		request.setParam("Method", method);
		request.setParam("Params", params == null ? new ParamMap() : params);
		String reply;
		try {
			HttpURLConnection http = (HttpURLConnection) resolve(url).openConnection();
			http.setConnectTimeout(10000);
			http.setReadTimeout(60000);
			http.setDoOutput(true);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = http.getOutputStream()) {
				out.write(request.toString().getBytes(StandardCharsets.UTF_8));
			}
			int status = http.getResponseCode();
			InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
			reply = in == null ? "" : read(in);
			http.disconnect();
			if (!reply.startsWith("{")) throw new IOException("HTTP " + status + " from " + url + ": " + reply);
		} catch (IOException e) {
			throw new Check(e);
		}
		ParamMap response = new ParamMap(reply);
		ParamMap error = response.getMapParam("Error");
		if (error != null) {
			throw new Check(error.getIntParam("Code"), error.getStringParam("Message"));
		}
		ParamMap result = response.getMapParam("Result");
		return result == null ? new ParamMap() : result;
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream s = in) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			s.transferTo(buf);
			return buf.toString(StandardCharsets.UTF_8);
		}
	}
}
