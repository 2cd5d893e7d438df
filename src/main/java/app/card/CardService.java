/*
 * Client for a remote card service: each method packs its arguments into a ParamMap under fixed
 * key names, calls the remote procedure of the same name through the single DigrassClient built
 * from the host, and reads named values from the reply. The only state is that client, and no
 * method depends on another having run first.
 */
package app.card;

import app.crypto.ByteBlock;
import core.Pair;
import platform.core.data.ParamMap;
import platform.core.net.rpc.DigrassClient;

/**
 * Card service API client.
 */
public class CardService {
    private DigrassClient client;

    public CardService(String host) {
        this.client = new DigrassClient(host);
    }

    public ByteBlock getIssuerAddress() {
        ParamMap reply = client.call("getIssuerAddress", new ParamMap());
        // The reply key differs from the method name: the address comes back under "Digrass
        // Address".
        return reply.getBytes("Digrass Address");
    }

    public ByteBlock generateValidatorCertificate(ByteBlock validatorAddress, ByteBlock validatorPublicKey) {
        ParamMap args = new ParamMap();
        args.put("Validator Address", validatorAddress);
        args.put("Validator Public Key", validatorPublicKey);
        ParamMap reply = client.call("generateValidatorCertificate", args);
        return reply.getBytes("Validator Certificate");
    }

    /**
     * The reader name and password are sent as given, and the reply is discarded, so nothing comes
     * back to the caller.
     */
    public void personalizeCard(String ixbeVioName, String ixbeVioPassword) {
        ParamMap params = new ParamMap();
        params.put("VR Reader Name", ixbeVioName);
        params.put("VR Reader Password", ixbeVioPassword);
        client.call("personalizeCard", params);
    }

    /**
     * This sends the same credentials as personalizeCard, plus the ASN under "ASN", the key that
     * hasNewCheckBooks also uses.
     */
    public void loadCheckBooks(String ixbeVioName, String ixbeVioPassword, ByteBlock asn) {
        ParamMap params = new ParamMap();
        params.put("VR Reader Name", ixbeVioName);
        params.put("VR Reader Password", ixbeVioPassword);
        params.put("ASN", asn);
        client.call("loadCheckBooks", params);
    }

    public boolean hasNewCheckBooks(ByteBlock asn) {
        ParamMap arg = new ParamMap();
        arg.put("ASN", asn);
        ParamMap reply = client.call("hasNewCheckBooks", arg);
        return reply.getBoolean("Has New Check Books");
    }

    public Pair<String, Integer> getVrHost() {
        ParamMap reply = client.call("getVrHost", new ParamMap());
        // Host and port are read from two keys of one reply and returned as a pair, host first.
        return Pair.of(
            reply.getString("VR Host"),
            reply.getInt("VR Port")
        );
    }

    /**
     * Unlike submitDCheck, this also sends the demander address under "Address".
     */
    public void submitDCheckOnDemander(ByteBlock dCheck, ByteBlock demanderAddress) {
        ParamMap arg = new ParamMap();
        arg.put("DCheck", dCheck);
        arg.put("Address", demanderAddress);
        client.call("submitDCheckOnDemander", arg);
    }

    public boolean isDCheckSubmitted(ByteBlock dCheck) {
        ParamMap arg = new ParamMap();
        arg.put("DCheck", dCheck);
        ParamMap reply = client.call("isDCheckSubmitted", arg);
        return reply.getBoolean("Is Submitted");
    }

    public void submitDCheck(ByteBlock dCheck) {
        ParamMap arg = new ParamMap();
        arg.put("DCheck", dCheck);
        client.call("submitDCheck", arg);
    }
}
