/*
 * Holds the custom push-message permission name as a string constant.
 */
package com.cydelor.monthrentboss;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.cydelor.monthrentboss.permission.JPUSH_MESSAGE";
  }
}
