/*
 * Client-side Binder proxy that calls a remote service through an IBinder and reads back an
 * optional Bundle. Both fetch methods run the same sequence: obtain two parcels, write the
 * interface token, and transact with flags 0, so the call blocks until the reply arrives. Then
 * readException surfaces any remote failure before the presence flag and the Bundle are read.
 * Parcels are recycled in finally, and any throwable, checked or not, escapes unchanged through
 * rethrow.
 */
package com.brirovio.accept.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class AcceptServiceProxy implements ServiceBinderInterface {
   public final IBinder binder;

   @Override
   public IBinder asBinder() {
      return this.binder;
   }

   public Bundle fetchBundle() {
      try {
         Parcel data = Parcel.obtain();
         Parcel reply = Parcel.obtain();

         try {
            data.writeInterfaceToken("com.brirovio.accept.plugin.IAcceptService");
            this.binder.transact(1, data, reply, 0);
            // Must come before reading the payload, because it throws if the remote side wrote an
            // exception header instead of a result.
            reply.readException();
            Parcelable.Creator creator = Bundle.CREATOR;
            // A non-zero int means a Bundle follows in the reply; zero yields null.
            return (Bundle)(reply.readInt() != 0 ? creator.createFromParcel(reply) : null);
         } finally {
            reply.recycle();
            data.recycle();
         }
      } catch (Throwable thrown) {
         // rethrow never returns normally; the throw keyword only satisfies the compiler's
         // reachability check.
         throw rethrow(thrown);
      }
   }

   // getInfo (transaction 4): a Bundle with the plugin's device_id, read like getStatus's.
   public Bundle fetchBundle1() {
      try {
         Parcel data = Parcel.obtain();
         Parcel reply = Parcel.obtain();
         try {
            data.writeInterfaceToken("com.brirovio.accept.plugin.IAcceptService");
            this.binder.transact(4, data, reply, 0);
            reply.readException();
            Parcelable.Creator creator = Bundle.CREATOR;
            return (Bundle)(reply.readInt() != 0 ? creator.createFromParcel(reply) : null);
         } finally {
            reply.recycle();
            data.recycle();
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public AcceptServiceProxy(IBinder binder) {
      this.binder = binder;
   }

   // Rethrows checked exceptions (e.g. RemoteException) without declaring them.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
