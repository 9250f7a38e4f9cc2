/*
 * Wraps a PosViewModel as a no-argument function that starts its printer scan each time it is
 * invoked.
 */
package co.velrario.pos

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound callable reference to PosViewModel.scanPrinters.
internal class ScanPrintersReference(vm: PosViewModel) :
    FunctionReferenceImpl(0, vm, PosViewModel::class.java, "scanPrinters", "scanPrinters()V", 0),
    () -> Any? {
    /**
     * The receiver is stored untyped by the base class, so it is cast back to PosViewModel here.
     */
    override fun invoke() {
        (receiver as PosViewModel).scanPrinters()
    }
}
