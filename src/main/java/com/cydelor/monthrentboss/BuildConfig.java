package com.cydelor.monthrentboss;

public final class BuildConfig {
  /** Whether to enable debugging information. */
  public static final boolean DEBUG = true;
}
