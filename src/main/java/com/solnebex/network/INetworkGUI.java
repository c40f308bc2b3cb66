package com.solnebex.network;

import java.util.HashMap;

/**
 * Screen side of a NetworkController request: callNetwork starts it, and the controller hands back
 * the body with the request id, or the error.
 */
public interface INetworkGUI {
    public void netowrkCallback(String response, int responseCode);

    public void netowrkErrorCallback(String errorResult);

    public void callNetwork(HashMap<String, String> postValues, boolean isFbSignup, int networkId, boolean showDialog);
}
