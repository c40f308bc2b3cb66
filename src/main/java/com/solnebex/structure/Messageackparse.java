package com.solnebex.structure;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Messageackparse
{
	@SerializedName("Messageack")
	public ArrayList<Messageack> list;

	public ArrayList<Messageack> getList() {
		return list;
	}
}
