/*
 * Single-method callback that receives a boolean connection result.
 */
package com.solnebex.interfaces;

public interface IConnectioninterface {
    public void getconnection(boolean reuslt);
}
