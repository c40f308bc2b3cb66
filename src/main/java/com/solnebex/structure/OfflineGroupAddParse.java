/*
 * Wraps the OfflineGroupAdd entries that Gson reads from the JSON array under that same key.
 */
package com.solnebex.structure;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OfflineGroupAddParse
{
	/**
	 * Starts as an empty list, so it stays non-null when the key is absent from the JSON.
	 */
	@SerializedName("OfflineGroupAdd")
	ArrayList<OfflineGroupAdd> groupList= new ArrayList<OfflineGroupAdd>();

	public ArrayList<OfflineGroupAdd> getGroupList() {
		return groupList;
	}

	public void setGroupList(ArrayList<OfflineGroupAdd> groupList) {
		this.groupList = groupList;
	}	
}
