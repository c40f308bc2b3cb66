/*
 * Same readdata and getdata pairing as IReadgroups, but delivering MessageSortlist items.
 */
package com.solnebex.interfaces;

import com.solnebex.structure.MessageSortlist;

import java.util.ArrayList;

public interface IReadhistory {
    public void readdata();

    public void getdata(ArrayList<MessageSortlist> getlist);
}
