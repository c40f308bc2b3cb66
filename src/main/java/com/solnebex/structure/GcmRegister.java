package com.solnebex.structure;

public class GcmRegister
{
}
