/*
 * Carries one page number as a public int, zero until set.
 */
package com.solnebex.structure;

public class PageSelection
{
	public int pageNo;
}
