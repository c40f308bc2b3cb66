package com.solnebex.structure;

public class Loginerror
{
}
