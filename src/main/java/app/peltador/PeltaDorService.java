/*
 * Calls two remote methods through an RPC client bound to one service URL: one reads the VR host
 * and port, and the other sends a signed card personalization request along with reader
 * credentials.
 */
package app.peltador;

import digrass.secure.SessionData;
import app.crypto.ByteBlock;
import core.Pair;
import platform.core.net.rpc.DigrassClient;
import platform.core.data.ParamMap;
import team.sls.digrass.wallet.DataSigner;

public class PeltaDorService {

    private DigrassClient client;

    public PeltaDorService(String serviceUrl) {
        client = new DigrassClient(serviceUrl);
    }

    // получение хоста и порта VR
    public Pair<String, Integer> getVrHost() {
        ParamMap result = client.call("getVrHost", new ParamMap());
        // Host and port come from the reply map's fields named "VR Host" and "VR Port".
        return Pair.of(result.getString("VR Host"), result.getInt("VR Port"));
    }

    public void personalize(ByteBlock phoneHash, ByteBlock cardPublicKey, DataSigner signer,
            String readerName, String readerPassword) {
        // создание запроса на персонализацию и его подпись
        SessionData requestPersonalize = new SessionData();
        requestPersonalize.phoneHash = phoneHash;
        requestPersonalize.cardPublicKey = cardPublicKey;
        requestPersonalize.sign(signer);
        // вызов метода персонализации карты
        ParamMap params = new ParamMap();
        params.put("Request Personalize", requestPersonalize.toRecord());
        params.put("VR Reader Name", readerName);
        params.put("VR Reader Password", readerPassword);
        // The reply is not read; the method returns as soon as the call does.
        client.call("personalizeCard", params);
    }
}
