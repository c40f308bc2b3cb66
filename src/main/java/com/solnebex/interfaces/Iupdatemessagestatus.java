/*
 * Single no-argument callback, messageupdae, which passes no data to the implementer.
 */
package com.solnebex.interfaces;

public interface Iupdatemessagestatus {
    public void messageupdae();
}
