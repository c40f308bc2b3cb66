package com.solnebex.structure;

public class DeleteGroupResponse
{
	public String status;
}
