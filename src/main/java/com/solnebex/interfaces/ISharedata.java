/*
 * Callback handing over a string value; its Void return type means implementations return null.
 */
package com.solnebex.interfaces;

public interface ISharedata {
    public Void data(String value);
}
