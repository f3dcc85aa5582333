package com.zenrovia.escape.sshbygoogle;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zenrovia.escape.sshbygoogle";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.3.2";
  public static final int VERSION_CODE = 10302;
  public static final long _BUILDINFO_TIMESTAMP = 1681297351351L;
}
