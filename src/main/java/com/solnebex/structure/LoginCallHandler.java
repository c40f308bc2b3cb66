package com.solnebex.structure;

/**
 * Called once the contacts of a new login are stored, to tell the open screens the login is done.
 */
public interface LoginCallHandler
{
	void getReadyForLogin();
}
