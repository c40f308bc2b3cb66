package com.solnebex.structure;

public class Messageack
{
	public String stanzaid;
	public String to;
}
