package com.solnebex.structure;

public class Forgotpasswordstructure
{
	public String message;

	public String getMessage() {
		return message;
	}
}
