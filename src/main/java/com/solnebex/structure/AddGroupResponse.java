package com.solnebex.structure;

public class AddGroupResponse
{
	public String status;
	public String groupId;
}
