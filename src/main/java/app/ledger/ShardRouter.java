package app.ledger;

import app.crypto.Check;

import java.util.ArrayList;
import java.util.List;

import platform.core.data.ParamMap;
import team.sls.digrass.wallet.SystemInfo;
import team.sls.digrass.wallet.WalletClient;

/**
 * The ledger shard URLs and the one in use (getEndpoint). fetchConfig moves on to the next shard
 * when one fails, and the choice is saved with saveToConfig.
 */
public class ShardRouter {
	private final List<String> urls;
	private int current;

	public ShardRouter(List<String> urls) {
		Check.require(urls != null && !urls.isEmpty(), "No shard URLs");
		this.urls = new ArrayList<>(urls);
	}

	public String getEndpoint() {
		return urls.get(current);
	}

	/** Forgets the shard in use and starts over from the next one (the retry after a failure). */
	public void reset() {
		current = (current + 1) % urls.size();
	}

	/** The admin config, from the first shard that answers, which becomes the current one. */
	public SystemInfo fetchConfig() {
		RuntimeException error = null;
		for (int i = 0; i < urls.size(); i++) {
			int shard = (current + i) % urls.size();
			try {
				SystemInfo info = new WalletClient(urls.get(shard)).getAdminInfo();
				current = shard;
				return info;
			} catch (RuntimeException e) {
				error = e;
			}
		}
		throw error;
	}

	public ParamMap saveToConfig() {
		ParamMap state = new ParamMap();
		state.setParam("Current Shard", getEndpoint());
		return state;
	}

	/** Takes the saved shard back when it is still on the list. */
	public void loadFromConfig(ParamMap state) {
		int saved = urls.indexOf(state.getStringParam("Current Shard"));
		if (saved >= 0) {
			current = saved;
		}
	}
}
