/*
 * Abstract service-side Binder base implementing the service interface, with a transaction code
 * constant set to zero.
 */
package com.brirovio.accept.internal;

import android.os.Binder;

public abstract class AcceptServiceStub extends Binder implements ServiceBinderInterface {
   public static final int transactionCode;

   static {
      transactionCode = 0;
   }
}
