/*
 * Callback that receives a finished network operation's response as a string.
 */
package com.solnebex.interfaces;

public interface INetworkOperationCallBack {
    public void onNetworkOperationCompleted(String response);
}
