/*
 * Callback receiving an additional page of Groupmessagelist items.
 */
package com.solnebex.interfaces;

import com.solnebex.structure.Groupmessagelist;

import java.util.ArrayList;

public interface Igrouppagination {
    public void getpaginationmessagelist(ArrayList<Groupmessagelist> pagination);
}
