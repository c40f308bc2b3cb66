/*
 * Wraps the Mute entries that Gson reads from the JSON array under key Mute; with no such key,
 * mutelist stays null.
 */
package com.solnebex.structure;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Muteparse
{

	@SerializedName("Mute")
    public ArrayList<Mute> mutelist;

	public ArrayList<Mute> getMutelist() {
		return mutelist;
	}

	public void setMutelist(ArrayList<Mute> mutelist) {
		this.mutelist = mutelist;
	}
	
    
}
