/*
 * Gson target for the saved notification lines: the JSON key "NotificationStructure" maps onto the
 * list that MessageinsertionHelper writes and reads back.
 */
package com.solnebex.connections;

import com.solnebex.structure.NotificationStructure;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Notificationparse {
    @SerializedName("NotificationStructure")
    ArrayList<NotificationStructure> list;

    public ArrayList<NotificationStructure> getList() {
        return list;
    }

    public void setList(ArrayList<NotificationStructure> list) {
        this.list = list;
    }
}
