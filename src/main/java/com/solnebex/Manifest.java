package com.solnebex;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "com.solnebex.permission.C2D_MESSAGE";
  }
}
