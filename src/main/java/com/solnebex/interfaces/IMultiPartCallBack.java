/*
 * Completion callback whose generic method accepts a response of any type.
 */
package com.solnebex.interfaces;

public interface IMultiPartCallBack {
    public<T> void onTaskCompleted(T response);
}
