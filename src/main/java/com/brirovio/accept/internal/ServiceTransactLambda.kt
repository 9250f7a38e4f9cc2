/*
 * Makes a synchronous binder call with code 2 on the service proxy and recycles both parcels even
 * when the call throws.
 */
package com.brirovio.accept.internal

import android.os.Parcel

internal class ServiceTransactLambda(
    private val service: ServiceBinderInterface
) {

    suspend operator fun invoke() {
        // Throws ClassCastException for any other implementation.
        val proxy = service as AcceptServiceProxy
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken("com.brirovio.accept.plugin.IAcceptService")
            proxy.binder.transact(2, data, reply, 0)
            // Rethrows an exception that the remote side wrote into the reply.
            reply.readException()
        } finally {
            reply.recycle()
            data.recycle()
        }
    }
}
