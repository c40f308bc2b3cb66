/*
 * Receives loaded messagelist batches and multi-delete outcomes; KapchatMultipleMessageDelete
 * calls clearMultiple with the deleted ids.
 */
package com.solnebex.interfaces;

import com.solnebex.structure.messagelist;

import java.util.ArrayList;

public interface IGetMessagelist {
    public void getmessagelist(ArrayList<messagelist> messagefortalk);

    public void clearMultiple(Boolean result, ArrayList<String> conversationIdLists);
}
