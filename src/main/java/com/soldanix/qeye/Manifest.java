/*
 * Holds the app's custom push-message permission name as a compile-time string constant.
 */
package com.soldanix.qeye;

public final class Manifest {
   public final static class permission
   {
      public static final String JPUSH_MESSAGE="com.soldanix.qeye.permission.JPUSH_MESSAGE";
   }
}
