package com.solnebex.structure;

public class Customtab
{
	public int customtab;

	public void setCustomtab(int customtab) {
		this.customtab = customtab;
	}
}
