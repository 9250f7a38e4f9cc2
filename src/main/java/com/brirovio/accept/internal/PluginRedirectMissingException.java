/*
 * Signals a plugin download redirect that named no target. Every instance equals every other and
 * hashes to the same constant, so all instances behave as one value.
 */
package com.brirovio.accept.internal;

/**
 * The download redirect carried no `Location` header.
 */
public final class PluginRedirectMissingException extends Exception {
   /**
    * Shared instance; its stack trace is captured when the class initializes, not where it is
    * thrown.
    */
   public static final PluginRedirectMissingException INSTANCE = new PluginRedirectMissingException();

   public PluginRedirectMissingException() {
      super("plugin download redirect carried no Location header");
   }

   @Override
   public String toString() {
      return "PluginDownloadRedirectMissing";
   }

   @Override
   public int hashCode() {
      return -859816373;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         return other instanceof PluginRedirectMissingException;
      }
   }
}
