/*
 * Single callback carrying a Boolean refresh flag.
 */
package com.solnebex.interfaces;

public interface IUpdatenotify {
    public void update(Boolean refresh);
}
