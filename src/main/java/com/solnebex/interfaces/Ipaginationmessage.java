/*
 * Callback receiving an additional page of messagelist items.
 */
package com.solnebex.interfaces;

import com.solnebex.structure.messagelist;

import java.util.ArrayList;

public interface Ipaginationmessage {
    public void getpaginationlist(ArrayList<messagelist> pagination);
}
