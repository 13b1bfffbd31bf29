package com.tallevex;

/**
 * Permission name begins with the application id com.tallevex; keep both in step.
 */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.tallevex.permission.JPUSH_MESSAGE";
  }
}
