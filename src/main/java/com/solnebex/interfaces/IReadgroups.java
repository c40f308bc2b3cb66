/*
 * Load trigger and result callback, implemented by Groupchats and SupportChat for
 * Grouphistorystructure lists.
 */
package com.solnebex.interfaces;

import com.solnebex.structure.Grouphistorystructure;

import java.util.ArrayList;

public interface IReadgroups {
    public void readdata();

    public void getdata(ArrayList<Grouphistorystructure> getlist);
}
