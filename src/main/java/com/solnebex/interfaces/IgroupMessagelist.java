/*
 * Group form of IGetMessagelist; KapchatMultipleMessageDelete uses its clearMultiple only when no
 * IGetMessagelist is given.
 */
package com.solnebex.interfaces;

import com.solnebex.structure.Groupmessagelist;

import java.util.ArrayList;

public interface IgroupMessagelist {
    public void getgroupmessagelist(ArrayList<Groupmessagelist> messages);

    public void clearMultiple(Boolean result, ArrayList<String> conversationIdLists);
}
