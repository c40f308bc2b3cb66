/*
 * Holds one mute entry as three strings: an id, a mute time and a favourite value, each readable
 * through a public field or its accessor.
 */
package com.solnebex.structure;

public class Mute
{
	public String muteid;
	public String mutetime;
	public String favourite;

	public String getMuteid() {
		return muteid;
	}

	public void setMuteid(String muteid) {
		this.muteid = muteid;
	}

	public String getMutetime() {
		return mutetime;
	}

	public void setMutetime(String mutetime) {
		this.mutetime = mutetime;
	}

	public String getFavourite() {
		return favourite;
	}

	public void setFavourite(String favourite) {
		this.favourite = favourite;
	}
	



}
