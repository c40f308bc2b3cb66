/*
 * Callback receiving a Boolean connection outcome, plus a separate rosterlistener hook.
 */
package com.solnebex.interfaces;

public interface IConnectionResponse {
    public void connectionResponse(Boolean connectionBoolean);

    public void rosterlistener();
}
