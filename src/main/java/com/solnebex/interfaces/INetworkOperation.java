/*
 * Contract for issuing a tagged request with method code and string parameters, and cancelling by
 * tag.
 */
package com.solnebex.interfaces;

import java.util.HashMap;

public interface INetworkOperation {
    void cancelRequest(String tag);

    void networkOperation(String url, final int requestMethod, final HashMap<String, String> taskParameters, String tag);
}
