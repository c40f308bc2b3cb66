/*
 * Pairs a trigger to load contacts with a callback receiving the InsertContact list.
 */
package com.solnebex.interfaces;

import com.solnebex.structure.InsertContact;

import java.util.ArrayList;

public interface IContactRead {
    public void readdata();

    public void getcontacts(ArrayList<InsertContact> contactlists);
}
