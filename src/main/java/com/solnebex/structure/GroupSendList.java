package com.solnebex.structure;

import java.util.ArrayList;

public class GroupSendList
{
	public ArrayList<GroupMembers> memberList;

	public ArrayList<GroupMembers> getMemberList() {
		return memberList;
	}
}
