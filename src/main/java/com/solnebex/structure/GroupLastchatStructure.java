package com.solnebex.structure;

public class GroupLastchatStructure
{
	public String groupid;
	public String lastchat;
	public String readcount;

	public String getGroupid() {
		return groupid;
	}

	public String getLastchat() {
		return lastchat;
	}

	public String getReadcount() {
		return readcount;
	}
}
