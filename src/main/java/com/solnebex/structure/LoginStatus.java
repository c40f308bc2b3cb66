package com.solnebex.structure;

public class LoginStatus
{
}
